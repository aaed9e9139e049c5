/*
 * Runs the web application from src/main/webapp under /net in embedded Jetty and checks three
 * things over HTTP: the page rendered from editor.ftl, the connector writing files and folders to
 * disk, and the resource category that points at that same folder. The server and the temporary
 * folder are shared by all tests, so files from one test stay in place for the others.
 */
package net.drarara.v3.component.fckeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import net.fckeditor.handlers.PropertiesLoader;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.IO;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The application as web.xml and fckeditor.properties wire it, its user files in a temporary folder. */
public class NetWebTest {
	private static Server server;
	private static String base;
	private static File userFiles;

	@BeforeClass
	public static void start() throws Exception {
		userFiles = Files.createTempDirectory("userfiles").toFile();
		// Set before server.start(), so the path is already in place when the application starts,
		// and the tests can read the stored files straight from disk.
		PropertiesLoader.setProperty("connector.userFilesAbsolutePath", userFiles.getPath());
		server = new Server(0);
		server.setHandler(new WebAppContext("src/main/webapp", "/net"));
		server.start();
		base = "http://localhost:" + server.getURI().getPort() + "/net";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String read(HttpURLConnection c) throws IOException {
		return new String(IO.readBytes(c.getInputStream()), "UTF-8");
	}

	private static String connector(String query) throws IOException {
		return read((HttpURLConnection) new URL(base + "/fckeditor/editor/filemanager/connectors/?" + query).openConnection());
	}

	/**
	 * Puts the whole multipart body in one string with no part Content-Type, and always uploads as
	 * type File into the root folder.
	 */
	private static String upload(String name, String text) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base
				+ "/fckeditor/editor/filemanager/connectors/?Command=FileUpload&Type=File&CurrentFolder=/").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		OutputStream out = c.getOutputStream();
		out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"NewFile\"; filename=\"" + name
				+ "\"\r\n\r\n" + text + "\r\n--XyZ--\r\n").getBytes("UTF-8"));
		return read(c);
	}

	@Test
	public void editorPageWritesTheHiddenFieldAndTheIframe() throws Exception {
		String html = read((HttpURLConnection) new URL(base + "/editor.ftl").openConnection());
		// The hidden input must carry the HTML-escaped initial content, and the iframe source must
		// join the context path /net with the editor page, the instance name and the Default
		// toolbar.
		assertTrue(html, html.contains("<input type='hidden' name='content' id='content' value='&lt;b&gt;Hello&lt;/b&gt;' />"
				+ "<iframe id=\"content_Frame\" height=\"200\" src=\"/net/fckeditor/editor/fckeditor.html?InstanceName=content"
				+ "&amp;Toolbar=Default\" frameBorder=0 width=\"100%\" scrolling=no> </iframe>"));
	}

	@Test
	public void connectorKeepsFilesAndFoldersOnDisk() throws Exception {
		upload("a.txt", "hello");
		connector("Command=CreateFolder&Type=File&CurrentFolder=/&NewFolderName=docs");
		// Files of type File are stored in a lower-case file subfolder of the user-files folder.
		assertEquals("hello", new String(Files.readAllBytes(new File(userFiles, "file/a.txt").toPath()), "UTF-8"));
		assertTrue(new File(userFiles, "file/docs").isDirectory());
		String xml = connector("Command=GetFoldersAndFiles&Type=File&CurrentFolder=/");
		// The five-byte file is listed with size 1.
		assertTrue(xml, xml.contains("<Folder name=\"docs\"/>") && xml.contains("<File name=\"a.txt\" size=\"1\"/>"));
	}

	@Test
	public void resourceCategoryHoldsTheUploads() throws Exception {
		upload("c.txt", "c");
		// The base constructor runs init(), which is expected to set the name fckfiles and a root
		// path that holds the uploaded files.
		FckFileResourceCategory category = new FckFileResourceCategory();
		assertEquals("fckfiles", category.getName());
		assertTrue(new File(category.getRootPath(), "file/c.txt").isFile());
	}
}
