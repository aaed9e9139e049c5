/*
 * Implements the FCKeditor Connector so that folders and uploaded files are kept as rows in a
 * database table, with every read and write handed to an FCKEditorManager. Each path joins the
 * resource type's path with the current folder. When the editor asks for the root "/", uploads and
 * new folders are placed in a sub-folder named by getJgbm(), and getFolders creates that
 * sub-folder row the first time the root is listed. init must run first, since it looks up the
 * manager that every other method uses. Name clashes are resolved by probing uniqueBoolean and
 * appending "(2)", "(3)" and so on.
 */
package com.iflytek.fckeditor.imageLoad;

import com.iflytek.fckeditor.domain.FileResource;
import com.iflytek.fckeditor.jdbcManager.FCKEditorManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import net.fckeditor.connector.Connector;
import net.fckeditor.connector.exception.FolderAlreadyExistsException;
import net.fckeditor.connector.exception.InvalidCurrentFolderException;
import net.fckeditor.connector.exception.InvalidNewFolderNameException;
import net.fckeditor.connector.exception.ReadException;
import net.fckeditor.connector.exception.WriteException;
import net.fckeditor.handlers.ResourceType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class ConnectorImpl implements Connector {

	private final Log logger = LogFactory.getLog(getClass());

	/**
	 * Value stored in file_type to mark a row as a folder; getFiles skips such rows and getFolders
	 * selects only them.
	 */
	public static final String FOLDER = "folder";
	
	/**
	 * File type recorded for an upload whose name has no dot.
	 */
	public static final String OTHERTYPE = "other";

	/**
	 * Assigned only in init.
	 */
	private FCKEditorManager fckEditorManager;
	
	

	public void createFolder(ResourceType type, String currentFolder,
			String newFolder) throws InvalidCurrentFolderException,
			InvalidNewFolderNameException, FolderAlreadyExistsException,
			WriteException {
		// At the root the new folder is placed under the getJgbm() folder: with getJgbm() "3401"
		// and type path "/Image", "/" becomes "/3401/", giving the parent path "/Image/3401/".
		if("/".equals(currentFolder)){
			currentFolder =  "/" + getJgbm() + currentFolder;
		}
		String currentFolderPath = type.getPath() + currentFolder;
			FileResource imageInfo = new FileResource();
			//根据新建  文件件名  生成子文件名
			imageInfo.setFileName(newFolder);
			//根据工作目录+选择目录+默认文件名  生成  文件绝对路径
			imageInfo.setFilePath(currentFolderPath + imageInfo.getFileName());
			//选择目录
			imageInfo.setParentFilePath(currentFolderPath);
			imageInfo.setFileType(FOLDER);
			imageInfo.setFileSize(0L);
			//设置机构编码
			imageInfo.setJgbm(getJgbm());
			// Duplicate suffixes start at 2: if "/Image/3401/pics" exists, the loop tries
			// "pics(2)", then "pics(3)", until uniqueBoolean finds no row with that path.
			int count = 2;
			if (logger.isDebugEnabled()) {
				logger.debug("currentFolderPath=" + currentFolderPath + "\n" + type.getPath() + "    " + currentFolder + "      " + imageInfo.getFileName());
			}
			while (!fckEditorManager.uniqueBoolean(imageInfo.getFilePath(), type.getName())) {
				imageInfo.setFileName(newFolder + "(" + count + ")");
				imageInfo.setFilePath(currentFolderPath + imageInfo.getFileName());
				count++;
			}
			
			//添加文件夹插入
			fckEditorManager.insertFile(imageInfo, null, type.getName());
		
	}

	public String fileUpload(ResourceType type, String currentFolder,
			String fileName, InputStream inputStream)
			throws InvalidCurrentFolderException, WriteException {
		if("/".equals(currentFolder)){
			currentFolder =  "/" + getJgbm() + currentFolder;
		}
		//操作根目录+选择的目录
		String currentFolderPath = type.getPath() + currentFolder;
		FileResource imageInfo = new FileResource();
		//设置要插入的文件名
		imageInfo.setFileName(fileName);
		//设置机构编码
		imageInfo.setJgbm(getJgbm());
		//设置根据工作目录+选择目录+默认文件名组成  文件在文夹中的路径
		imageInfo.setFilePath(currentFolderPath + imageInfo.getFileName());
		//选择的目录
		imageInfo.setParentFilePath(currentFolderPath);
		
		// The extension is the text after the last dot: "a.b.jpg" splits into a, b and jpg, so the
		// file type is "jpg".
		if(fileName.indexOf(".")==-1){
			imageInfo.setFileType(OTHERTYPE);
		}else{
			String[] fileNameElements = fileName.split("\\.");
			//设置文件类型
			imageInfo.setFileType(fileNameElements[fileNameElements.length - 1]);
		}
		if (logger.isDebugEnabled()) 
			logger.debug(currentFolderPath + "\n" + fileName + "--" + type.getPath() + "     " + currentFolder + "      " + imageInfo.getFileName());
		// The base name is everything before the final "." plus extension, so a duplicate
		// "a.b.jpg" becomes "a.b(2).jpg"; a name with no dot gets type "other" and index -1, so
		// "readme" becomes "readme(2)".
		int index = fileName.lastIndexOf("." + imageInfo.getFileType());
		String fileNameSub = fileName; 
		if (index != -1) {
			fileNameSub = fileName.substring(0, index); 
		}
		int count = 2;
		while (!fckEditorManager.uniqueBoolean(imageInfo.getFilePath(), type.getName())) {
			//判断当列重复时的置的文件名  	  选择文件名称+以扩展名
			imageInfo.setFileName(fileNameSub + "(" + count + ")" + (index != -1 ? "." + imageInfo.getFileType() : ""));
			//设置执行的路径
			imageInfo.setFilePath(currentFolderPath + imageInfo.getFileName());
			count++;
		}
		//添加到数据库
		fckEditorManager.insertFile(imageInfo, inputStream, type.getName());
		// Returns the stored name, which differs from fileName when a duplicate suffix was added.
		return imageInfo.getFileName();
	}

	/**
	 * Lists the non-folder rows whose parent path is the type path plus currentFolder, each as a
	 * map with "name" and "size"; a null or empty query result gives an empty list, never null.
	 */
	public List<Map<String, Object>> getFiles(ResourceType type,
			String currentFolder) throws InvalidCurrentFolderException,
			ReadException {
		//操作跟目录+所选择的目录
		String currentFolderPath = type.getPath() + currentFolder;
		if (logger.isDebugEnabled()) {
			logger.debug("getFiles().currentFolderPath=" + currentFolderPath);
		}
		List<FileResource> list = fckEditorManager.getFileListByParent(currentFolderPath, null, type.getName());
		List<FileResource> needList = new ArrayList<FileResource>(); 
		List<Map<String, Object>> fileList = new ArrayList<Map<String, Object>>();
		if (list != null && list.size() != 0) {
			for (FileResource dBInfo : list) {
				if (!FOLDER.equals(dBInfo.getFileType())) {
					needList.add(dBInfo);
				}
			}
			for (FileResource fileInfo : needList) {
				Map<String, Object> fileMap = new HashMap<String, Object>(2);
				fileMap.put("name", fileInfo.getFileName());
				fileMap.put("size", fileInfo.getFileSize());
				fileList.add(fileMap);
			}
		}
		return fileList;
	}

	//获取编辑器中的文件件列表
	public List<String> getFolders(ResourceType type, String currentFolder)
			throws InvalidCurrentFolderException, ReadException {
		//操作根目录  + 所选择的目录
		String currentFolderPath = type 
				.getPath()
				+ currentFolder;
		if (logger.isDebugEnabled())
			logger.debug("getFolders().currentFolderPath=" + currentFolderPath + ",currentFolder=" + currentFolder + "  FOLDER=" + FOLDER + "   " + type.getName());
		
		//验证根目录 "/" 下是否有机构目录
		if("/".equals(currentFolder) && fckEditorManager.getJgbm() != null && !"".equals(fckEditorManager.getJgbm())){
			int row = fckEditorManager.validatorFolders(fckEditorManager.getJgbm(), currentFolderPath, FOLDER);
			//表示没有当前根目录
			if(row == 0){
				FileResource fr = new FileResource();
				fr.setFileName(fckEditorManager.getJgbm());
				fr.setFilePath(currentFolderPath + fckEditorManager.getJgbm());
				fr.setFileSize(0L);
				fr.setFileType(FOLDER);
				fr.setParentFilePath(currentFolderPath);
				fr.setScxfbz("0");
				fr.setJgbm(this.getJgbm());
				fckEditorManager.createFolders(fr);
			}
		}
		
		// Passing FOLDER restricts the query to folder rows, and only their names are returned.
		List<FileResource> list = fckEditorManager.getFileListByParent(currentFolderPath, FOLDER, type.getName());
		List<String> needList = new ArrayList<String>();
		if (list != null && list.size() != 0) {
			//返回文件件列表
			for (FileResource fileInfo : list) {
				needList.add(fileInfo.getFileName());
			}
		}
		return needList;
	}
	
	public void init(ServletContext servletContext) throws Exception

	{
		// Fetches the "fckEditorManager" bean from the Spring context bound to this servlet
		// context.
		WebApplicationContext ctx = 
		WebApplicationContextUtils.getWebApplicationContext(servletContext);
		fckEditorManager = (FCKEditorManager)ctx.getBean("fckEditorManager");
	}

	//获取机构编号
	public String getJgbm(){
		// Returns the shortened value from FCKEditorManager.getJgbm, not the raw setting.
		return fckEditorManager.getJgbm();
	}
	
}
