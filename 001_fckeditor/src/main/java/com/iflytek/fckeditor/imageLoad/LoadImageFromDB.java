/*
 * Serves a stored file's bytes over HTTP. It turns the request URI into a stored path and reads
 * the newest matching row through the FCKEditorManager bean. The segment after the context and
 * upload-folder names gives the resource type, and the rest, URL-decoded as UTF-8, is the path
 * looked up. Files under "/File/" whose extension is in the configured allowed list are sent as
 * attachments; all others get a MIME type from the servlet context. A missing row gives 404, and
 * an exception gives 500 if the response is not yet committed.
 */
package com.iflytek.fckeditor.imageLoad;

import com.iflytek.fckeditor.domain.FileResource;
import com.iflytek.fckeditor.jdbcManager.FCKEditorManager;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.fckeditor.handlers.PropertiesLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class LoadImageFromDB extends HttpServlet {

	private final Log logger = LogFactory.getLog(getClass());

	private static final long serialVersionUID = 1L;

	private FCKEditorManager fckEditorManager;

	public FCKEditorManager getFckEditorManager() {
		return fckEditorManager;
	}

	public void setFckEditorManager(FCKEditorManager fckEditorManager) {
		this.fckEditorManager = fckEditorManager;
	}

	/**
	 * Set in init; doGet takes the manager bean from it on each request and overwrites
	 * fckEditorManager with it.
	 */
	private WebApplicationContext ctx = null;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		ctx = WebApplicationContextUtils
				.getRequiredWebApplicationContext(getServletContext());
	}

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String url = request.getRequestURI();
		ServletOutputStream out = null;
		FileResource fileResource = null;
		try {
			//取得解析后的路径
			String[] urlElements = url.split("/");
			// For "/app/userfiles/Image/3401/a.jpg" the split gives "", "app", "userfiles",
			// "Image", and so on; skipping 1 + 3 + 1 + 9 = 14 characters leaves filePath
			// "/Image/3401/a.jpg". A URI with fewer than four segments throws and ends in a 500.
			String webName = urlElements[1];
			String userFolder = urlElements[2];
			//获取 /File/  /UserFile   /Image   /Flash   /Media
			String bigType=urlElements[3];
			
			//从URL中取出对应文件的路径
			String filePath = url.substring(1 + webName.length() + 1 + userFolder.length());
			
			//把url路径中的编码转换为中文
			filePath = URLDecoder.decode(filePath, "UTF-8");

			//从数据库中获取FileResource数据
			fckEditorManager = (FCKEditorManager) ctx
					.getBean("fckEditorManager");
			fileResource = fckEditorManager.getImageContent(
					filePath, bigType);
			if (fileResource != null) {
				out = response.getOutputStream();
				if (logger.isDebugEnabled()) {
					logger.debug("filepath="
							+ fileResource.getParentFilePath());
				}
				boolean contentTypeSet = false;
				//如果下载的文件是允许的文件类型,则设置相应头文件用于下载
				if(fileResource.getParentFilePath().startsWith("/File/")){
					String type = PropertiesLoader.getFileResourceTypeAllowedExtensions();
					if (logger.isDebugEnabled()) {
						logger.debug("type="
								+ type);
					}
					if(type!=null&&!"".equals(type)){
						// Wrapping the list in pipes makes the match exact: "zip|rar" becomes
						// "|zip|rar|", so "|zip|" matches but "|ip|" does not.
						type="|"+type.toLowerCase()+"|";
						if(type.indexOf("|"+fileResource.getFileType().toLowerCase()+"|")!=-1){
							if(logger.isDebugEnabled())
								logger.debug("["+fileResource.getFileType().toLowerCase()+"]下载类型");
							response.setContentType("application/octet-stream;charset=GBK");
							// The name's GBK bytes are read back as ISO-8859-1, so the header
							// carries those raw GBK bytes unchanged.
							response.setHeader("Content-Disposition", "attachment;filename="+new String(fileResource.getFileName().getBytes("GBK"), "iso-8859-1"));
							contentTypeSet = true;
						}
					}
				}
				if (!contentTypeSet) {
					String mimeType = getServletContext().getMimeType(fileResource.getFileName());
					response.setContentType(mimeType != null ? mimeType : "application/octet-stream");
				}
				response.setHeader("X-Content-Type-Options", "nosniff");

				// getBytes gives null for an empty CONTENT, so an empty array is written instead.
				if (fileResource.getContent() == null) {
					// 提交空文件夹的时候
					fileResource.setContent(new byte[0]);
				}
				//获取显示的文件(二进制数据)
					out.write(fileResource.getContent());
					out.flush();
			} else {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Once bytes have been sent the status can no longer change, so sendError is skipped.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} finally{
			if (out != null) {
				try {
					out.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

	}

	/**
	 * POST is handled exactly as GET.
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// do post and do get are similar
		doGet(request, response);
	}

}
