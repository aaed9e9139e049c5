package net.drarara.v3.extend.resource.impl;

/**
 * A named category of file resources kept under one root folder; a subclass sets it up in init().
 */
public abstract class FileResourceCategory {
	private String name;
	private String rootPath;

	/**
	 * init() runs inside this constructor, before a subclass's own field initializers, so it must
	 * not read those fields.
	 */
	public FileResourceCategory() {
		init();
	}

	protected abstract void init();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRootPath() {
		return rootPath;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}
}
