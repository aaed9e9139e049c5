/*
 * Handles data access for the file_resource table through a Spring JdbcTemplate; each folder and
 * each uploaded file is a row identified by its full path. Inserts take the id from the
 * "<tablename>_seq" sequence, stamp UPLOAD_TIME as a yyyymmddhh24miss string and set SCXFBZ to
 * '0'. Reads map rows into FileResource objects, looked up either by parent path or by exact path,
 * and count queries back the uniqueness and root-folder checks. The table name is set through a
 * setter and spliced into every SQL text rather than bound.
 */
package com.iflytek.fckeditor.jdbcManager;

import com.iflytek.fckeditor.domain.FileResource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowCallbackHandler;

public class FCKEditorManager {
	private final Log logger = LogFactory.getLog(getClass());
	private JdbcTemplate template;
	/**
	 * Also the prefix of the sequence name used for ids, so a different table needs a matching
	 * "<name>_seq".
	 */
	private String tablename = "file_resource";
	/**
	 * Empty by default, in which case getJgbm returns "" and ConnectorImpl.getFolders skips
	 * creating the root folder.
	 */
	private String jgbm = "";

	//验证父根目录是否有机构目录
	public int validatorFolders(final String folderName, final String parentfilepath, final String type){
		// Counts rows under parentfilepath with the given file type and name; 0 means no such
		// folder exists.
		return  template.queryForInt("select count(*) from " + tablename + 
                " where parent_file_path=? and file_type=? and file_name=?", new Object[]{parentfilepath, type, folderName});
	}
	
	public void insertFile(final FileResource imageInfo,
			final InputStream inputStream, final String bigType) {
		//文件夹 inputStream 为null  有文件  时 不为 null  
		template.update(new PreparedStatementCreator() {
			public PreparedStatement createPreparedStatement(Connection conn)
					throws SQLException {
				// Placeholders in order are 1 file_type, 2 file_name, 3 file_path, 4
				// parent_file_path, 5 content, 6 file_size and 7 JGBM; id, upload time and SCXFBZ
				// are filled in by the SQL itself.
				String sql = "insert into "
						+ tablename
						+ " (id,file_type,file_name,file_path,parent_file_path,content,file_size,UPLOAD_TIME,JGBM,SCXFBZ)"
						+ " values ("
						+ tablename
						+ "_seq.nextval,?,?,?,?,?,?,to_char(sysdate,'yyyymmddhh24miss'),?,'0')";
				PreparedStatement ps = conn.prepareStatement(sql);
				//设置扩展名的类型
				ps.setString(1, imageInfo.getFileType());
				//设置读入的文件件名称
				ps.setString(2, imageInfo.getFileName());
				//设置上传文件夹中的路径
				ps.setString(3, imageInfo.getFilePath());
				//设置父文件件路径
				ps.setString(4, imageInfo.getParentFilePath());
				// For an upload, the stream's available() count is used both as the size column
				// and as the length passed with the binary stream; the FileResource's own size is
				// not used.
				if (inputStream != null) {
					try {
						//使用二进制流的方式插入数据时，同时设置数据流大小的属性
						ps.setLong(6, inputStream.available());
						//创建一个二进入数据流的常规对象
						//这是缓冲二进制流的一个类型
						InputStream bufferedInputStream = new BufferedInputStream(
								inputStream);
						//插入二进制数据,这是提供输入位流的类
						ps.setBinaryStream(5, bufferedInputStream, inputStream
								.available());
					} catch (IOException e) {
						return null;
					}
				} else {
					//当输入流为空时(没有文件被上传)，设置空值插入
					ps.setLong(6, imageInfo.getFileSize());
					// Without a stream, content is an empty string and the size comes from the
					// FileResource; ConnectorImpl sets it to 0 for folders.
					ps.setString(5, "");
				}
				
				//设置机构编号
				ps.setString(7, imageInfo.getJgbm());
				
				return ps;
			}
		});
	}
	

	/**
	 * Runs the same insert as insertFile for a row without content; ConnectorImpl.getFolders uses
	 * it for the root folder.
	 */
	public void createFolders(final FileResource imageInfo){
		template.update(new PreparedStatementCreator() {
			public PreparedStatement createPreparedStatement(Connection conn)
					throws SQLException {
				String sql = "insert into "
						+ tablename
						+ " (id,file_type,file_name,file_path,parent_file_path,content,file_size,UPLOAD_TIME,JGBM,SCXFBZ)"
						+ " values ("
						+ tablename
						+ "_seq.nextval,?,?,?,?,?,?,to_char(sysdate,'yyyymmddhh24miss'),?,'0')";
				PreparedStatement ps = conn.prepareStatement(sql);
				//设置扩展名的类型
				ps.setString(1, imageInfo.getFileType());
				//设置读入的文件件名称
				ps.setString(2, imageInfo.getFileName());
				//设置上传文件夹中的路径
				ps.setString(3, imageInfo.getFilePath());
				//设置父文件件路径
				ps.setString(4, imageInfo.getParentFilePath());
				
				//只插入文件名称
				ps.setString(5, "");
				//默认文件夹是空的
				ps.setLong(6, imageInfo.getFileSize());
				
				//设置机构编号
				ps.setString(7, imageInfo.getJgbm());
				
				return ps;
			}
		});
	}
	

	public List<FileResource> getFileListByParent(final String filePath,
			final String type, final String bigType) {
		// Returns null for a null or empty path; otherwise a list that is empty when nothing
		// matches.
		if (filePath == null || "".equals(filePath))
			return null;
		String sql = "select * from " + tablename
				+ " where parent_file_path=?";
		Object[] args = new Object[]{filePath};
		// A null or empty type lists every child; a type such as "folder" limits the result to
		// that file_type.
		if(type != null && !"".equals(type)) {
			sql += " and file_type=?";
			args = new Object[]{filePath, type};
		}
		if (logger.isDebugEnabled()) {
			logger.debug(sql);
		}
		final List<FileResource> data = new ArrayList<FileResource>();
		template.query(sql, args,
				new RowCallbackHandler() {
					public void processRow(ResultSet rs) throws SQLException {
						FileResource info = new FileResource();
						info.setId(rs.getLong("id"));
						info.setFilePath(rs.getString("file_path"));
						info.setFileName(rs.getString("file_name"));
						info.setFileType(rs.getString("file_type"));
						info.setParentFilePath(rs
								.getString("parent_file_path"));
						info.setFileSize(rs.getLong("file_size"));
						info.setUploadTime(rs.getString("UPLOAD_TIME"));
						info.setJgbm(rs.getString("jgbm"));
						info.setScxfbz(rs.getString("SCXFBZ"));
						data.add(info);
					}
				});
		return data;
	}

	public FileResource getImageContent(final String filePath,
			final String bigType) {
		if (filePath == null || "".equals(filePath))
			return null;
		// UPLOAD_TIME is a fixed-width digit string, so descending order puts the newest row
		// first, and only that row is returned when several share a path.
		String sql = "select * from " + tablename
				+ " where file_path =? order by UPLOAD_TIME desc";
		if (logger.isDebugEnabled()) {
			logger.debug(sql);
		}
		final List<FileResource> list = new ArrayList<FileResource>();
		template.query(sql, new Object[]{filePath},
				new RowCallbackHandler() {
					public void processRow(ResultSet rs) throws SQLException {
						FileResource fileInfo = new FileResource();
						fileInfo.setId(rs.getLong("id"));
						fileInfo.setFileName(rs
								.getString("FILE_NAME"));
						fileInfo.setFilePath(rs
								.getString("FILE_PATH"));
						fileInfo.setParentFilePath(rs
								.getString("PARENT_FILE_PATH"));
						fileInfo.setFileSize(rs.getLong("FILE_SIZE"));
						fileInfo.setFileType(rs
								.getString("FILE_TYPE"));
						//二进制数据的设置
						fileInfo.setContent(rs.getBytes("CONTENT"));
						fileInfo.setUploadTime(rs.getString("UPLOAD_TIME"));
						fileInfo.setJgbm(rs.getString("jgbm"));
						fileInfo.setScxfbz(rs.getString("SCXFBZ"));
						list.add(fileInfo);
					}
				});
		if (list != null && !list.isEmpty())
			return list.get(0);
		return null;
	}

	public boolean uniqueBoolean(String filePath, final String bigType) {
		// Returns true only when no row has this exact path; a null or empty path gives false.
		// Callers keep renaming while this is false.
		if (filePath == null || "".equals(filePath))
			return false;
		String sql = "select count(*) count from " + tablename
				+ " where file_path =?";
		int count = template.queryForInt(sql, new Object[]{filePath});
		return (count < 1);
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public JdbcTemplate getTemplate() {
		return template;
	}

	public void setTemplate(JdbcTemplate template) {
		this.template = template;
	}

	public String getJgbm() {
		// Null, empty, or three characters or fewer come back unchanged; longer values are cut:
		// "340100000000" contains eight zeros and gives "3401", while "340104123456" gives
		// "340104".
		if(jgbm!=null&&!"".equals(jgbm)&&jgbm.length()>3){
			//按机构编码截取前几位
			if(jgbm.indexOf("00000000")>=0){
				return jgbm.substring(0, 4);
			}else{
				return jgbm.substring(0, 6);
			}
		}
		return jgbm;
	}
	//设置jgbm的值

	public void setJgbm(String jgbm) {
		this.jgbm = jgbm;
	}
	
}
