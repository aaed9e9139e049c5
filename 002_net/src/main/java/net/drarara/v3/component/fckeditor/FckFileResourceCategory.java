/*
 * Defines a file resource category named "fckfiles" rooted at the editor's configured user-files
 * absolute path.
 */
package net.drarara.v3.component.fckeditor;

import net.fckeditor.handlers.PropertiesLoader;
import net.drarara.v3.extend.resource.impl.FileResourceCategory;

public class FckFileResourceCategory extends FileResourceCategory {
	protected void init() {
		this.setName("fckfiles");
		this.setRootPath(PropertiesLoader.getUserFilesAbsolutePath());
	}
}
