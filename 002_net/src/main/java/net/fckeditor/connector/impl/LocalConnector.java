package net.fckeditor.connector.impl;

import javax.servlet.ServletContext;

/**
 * This is the implementation that keeps all user files in a local folder whose
 * absolute path is used as given.
 */
public class LocalConnector extends AbstractLocalFileSystemConnector {
    /**
     * {@inheritDoc}
     */
    @Override
    protected String getRealUserFilesAbsolutePath(
            String userFilesAbsolutePath) {
        // The configured path is returned unchanged, so it must already be an absolute filesystem
        // path and is not resolved against the web application root.
        return userFilesAbsolutePath;
    }

	/**
	 * Stores the servlet context.
	 * @param servletContext servlet-context
	 */
	public void init(ServletContext servletContext) throws Exception {
		// This only stores the context; nothing else is set up here.
		this.servletContext = servletContext;
	}
}
