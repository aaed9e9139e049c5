/*
 * Starts the web application from src/main/webapp under /cms in an embedded Jetty server and
 * drives the FCKeditor connector over real HTTP. The server, its context and the database are
 * shared by every test, so what one test stores stays visible to the later ones. Helpers send GET
 * connector requests and hand-built multipart uploads. One test instead calls the connector class
 * and a Spring bean directly through the running servlet context.
 */
package com.iflytek.fckeditor.imageLoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.fckeditor.jdbcManager.FCKEditorManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.servlet.ServletContext;

import net.fckeditor.handlers.ResourceType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.IO;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.support.WebApplicationContextUtils;

/** The application as web.xml and applicationContext.xml wire it, on a new database in a temporary folder. */
public class CmsWebTest {
	private static Server server;
	private static WebAppContext webapp;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Set before server.start(), so the value is already in place when the application starts;
		// resolve("db") only names a path inside the new directory and does not create it.
		System.setProperty("cms.db", Files.createTempDirectory("cms").resolve("db").toString());
		// Port 0 lets the operating system pick a free port, which is read back from getURI() once
		// the server has started.
		server = new Server(0);
		webapp = new WebAppContext("src/main/webapp", "/cms");
		server.setHandler(webapp);
		server.start();
		base = "http://localhost:" + server.getURI().getPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static HttpURLConnection open(String path) throws IOException {
		return (HttpURLConnection) new URL(base + path).openConnection();
	}

	private static String read(HttpURLConnection c) throws IOException {
		// Reading the body sends the request; a status of 400 or above makes getInputStream throw,
		// so this helper only works for successful replies.
		return new String(IO.readBytes(c.getInputStream()), "UTF-8");
	}

	private static String connector(String query) throws IOException {
		return read(open("/cms/fckeditor/editor/filemanager/connectors/?" + query));
	}

	/**
	 * Writes one part named NewFile with the given filename, using the fixed boundary XyZ. The
	 * command, type and folder go into the query unencoded, so they must already be URL-safe.
	 */
	private static String upload(String command, String type, String folder, String name, byte[] data) throws IOException {
		HttpURLConnection c = open("/cms/fckeditor/editor/filemanager/connectors/?Command=" + command
				+ "&Type=" + type + "&CurrentFolder=" + folder);
		// With doOutput set, writing a body turns the request into a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		OutputStream out = c.getOutputStream();
		out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"NewFile\"; filename=\"" + name
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		out.write(data);
		out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		return read(c);
	}

	@Test
	public void getFoldersCreatesTheOrganisationFolderOnce() throws Exception {
		connector("Command=GetFolders&Type=Flash&CurrentFolder=/");
		String xml = connector("Command=GetFolders&Type=Flash&CurrentFolder=/");
		// A split with limit -1 keeps the trailing empty piece, so the count of pieces minus one
		// is the number of matches even when the match ends the string; one match gives 2 pieces
		// and 2 - 1 = 1.
		assertEquals(1, xml.split("<Folder name=\"3401\"/>", -1).length - 1);
	}

	@Test
	public void createFolderAtTheRootGoesIntoTheOrganisationFolderAndRenamesARepeatedName() throws Exception {
		// Creating docs at / is expected to land in /3401/, so the two requests that follow are
		// the second and third docs, which get the names docs(2) and docs(3).
		connector("Command=CreateFolder&Type=File&CurrentFolder=/&NewFolderName=docs");
		for (int i = 0; i < 2; i++) {
			connector("Command=CreateFolder&Type=File&CurrentFolder=/3401/&NewFolderName=docs");
		}
		assertTrue(connector("Command=GetFolders&Type=File&CurrentFolder=/3401/")
				.contains("<Folders><Folder name=\"docs\"/><Folder name=\"docs(2)\"/><Folder name=\"docs(3)\"/></Folders>"));
	}

	@Test
	public void getFoldersAndFilesListsFilesWithSizesButNoFolderRows() throws Exception {
		connector("Command=CreateFolder&Type=File&CurrentFolder=/list/&NewFolderName=sub");
		// 2048 zero bytes are listed with size 2, which is 2048 / 1024, so sizes are given in
		// kilobytes.
		upload("FileUpload", "File", "/list/", "f.txt", new byte[2048]);
		String xml = connector("Command=GetFoldersAndFiles&Type=File&CurrentFolder=/list/");
		// The Folders element must close right after sub, and Files must hold only f.txt, so the
		// folder does not appear as a file entry.
		assertTrue(xml, xml.contains("<Folder name=\"sub\"/></Folders><Files><File name=\"f.txt\" size=\"2\"/></Files>"));
	}

	@Test
	public void uploadAtTheRootStoresInTheOrganisationFolderAndRenamesARepeatedName() throws Exception {
		upload("FileUpload", "File", "/", "a.txt", "one".getBytes("UTF-8"));
		// The reply names the renamed file a(2).txt, and the GET below expects it under /3401/
		// with the second content.
		assertTrue(upload("QuickUpload", "File", "/", "a.txt", "two".getBytes("UTF-8")).contains("'a(2).txt'"));
		assertEquals("two", read(open("/cms/userfiles/File/3401/a(2).txt")));
	}

	@Test
	public void aNameWithoutExtensionGetsTheOtherType() throws Exception {
		ServletContext context = webapp.getServletContext();
		ConnectorImpl connector = new ConnectorImpl();
		connector.init(context);
		// readme has no dot and so no extension; the stored record is expected to have the type
		// ConnectorImpl.OTHERTYPE.
		connector.fileUpload(ResourceType.FILE, "/other/", "readme", new ByteArrayInputStream(new byte[1]));
		FCKEditorManager manager = WebApplicationContextUtils.getWebApplicationContext(context).getBean(FCKEditorManager.class);
		// The lookup key is the type folder followed by the current folder and the name, which
		// here is /File/other/readme.
		assertEquals(ConnectorImpl.OTHERTYPE, manager.getImageContent("/File/other/readme", "File").getFileType());
	}

	@Test
	public void storedFilesAreServedBack() throws Exception {
		upload("FileUpload", "File", "/serve/", "s.txt", "hello".getBytes("UTF-8"));
		HttpURLConnection get = open("/cms/userfiles/File/serve/s.txt");
		assertEquals("hello", read(get));
		// Non-image files come back with an attachment Content-Disposition that carries the stored
		// name.
		assertEquals("attachment;filename=s.txt", get.getHeaderField("Content-Disposition"));
		HttpURLConnection post = open("/cms/userfiles/File/serve/s.txt");
		post.setRequestMethod("POST");
		assertEquals("hello", read(post));
		// the first and the last extension of the allowed list count too
		upload("FileUpload", "File", "/serve/", "z.zip", new byte[1]);
		// startsWith allows for a charset suffix after the type.
		assertTrue(open("/cms/userfiles/File/serve/z.zip").getContentType().startsWith("application/octet-stream"));
	}

	@Test
	public void imagesTakeTheirMimeTypeFoldersGiveNothingAndUnknownPathsAreNotFound() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		upload("FileUpload", "Image", "/img/", "p.png", png.toByteArray());
		HttpURLConnection image = open("/cms/userfiles/Image/img/p.png");
		assertEquals("image/png", image.getContentType());
		assertEquals(png.size(), IO.readBytes(image.getInputStream()).length);
		// The PNG is served without any Content-Disposition, unlike the text file above.
		assertNull(open("/cms/userfiles/Image/img/p.png").getHeaderField("Content-Disposition"));
		connector("Command=CreateFolder&Type=Image&CurrentFolder=/img/&NewFolderName=empty");
		// A folder path answers with an empty body rather than an error.
		assertEquals("", read(open("/cms/userfiles/Image/img/empty")));
		// getResponseCode reports a 404 without throwing, which read() would do.
		assertEquals(404, open("/cms/userfiles/Image/nothing.png").getResponseCode());
	}

	@Test
	public void getJgbmKeepsTheOrganisationPrefix() {
		FCKEditorManager manager = new FCKEditorManager();
		// The expected results are 3401 for 340100000000 and 340102 for 340102000001, while a
		// three-character code and the empty string come back unchanged.
		manager.setJgbm("340100000000");
		assertEquals("3401", manager.getJgbm());
		manager.setJgbm("340102000001");
		assertEquals("340102", manager.getJgbm());
		manager.setJgbm("340");
		assertEquals("340", manager.getJgbm());
		manager.setJgbm("");
		assertEquals("", manager.getJgbm());
	}
}
