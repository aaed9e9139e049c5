/*
 * Mutable bean carrying one stored file's record: an id, its name, its own path and its parent's
 * path, a type, a size, an upload time kept as text, the jgbm and scxfbz codes, and the raw bytes.
 * It has only paired getters and setters, so nothing is checked or defaulted and every field
 * starts as null.
 */
package com.iflytek.fckeditor.domain;

public class FileResource {

	private Long id;
	private String fileName;
	private String filePath;
	private String parentFilePath;
	private String fileType;
	/**
	 * A Long rather than a long, so an unset size stays null instead of reading as zero.
	 */
	private Long fileSize;
	private String uploadTime;
	private String jgbm;
	private String scxfbz;
	/**
	 * The getter and the setter pass this array reference straight through, so changing the
	 * returned array changes the bean's content as well.
	 */
	private byte[] content;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getParentFilePath() {
		return parentFilePath;
	}

	public void setParentFilePath(String parentFilePath) {
		this.parentFilePath = parentFilePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getJgbm() {
		return jgbm;
	}

	public void setJgbm(String jgbm) {
		this.jgbm = jgbm;
	}

	public String getScxfbz() {
		return scxfbz;
	}

	public void setScxfbz(String scxfbz) {
		this.scxfbz = scxfbz;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}
