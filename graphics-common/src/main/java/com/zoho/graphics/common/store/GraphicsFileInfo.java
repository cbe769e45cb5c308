/*
 * Holds the identity of one stored file of a resource: its space, resource id, file type,
 * extension and unique key, with nothing beyond access and printing. The space can be given only
 * through the full constructor, since it has no setter. The no-argument constructor leaves every
 * field null until the setters fill them.
 */
package com.zoho.graphics.common.store;

/**
 * One stored file of a resource: the base of DFSFileInfo and HBaseFileInfo.
 */
public class GraphicsFileInfo {

	private String resourceSpace;
	private Long resourceId;
	private String fileType;
	private String fileExtn;
	private String uniqueKey;

	public GraphicsFileInfo() {
	}

	public GraphicsFileInfo(String resourceSpace, Long resourceId, String fileType, String fileExtn, String uniqueKey) {
		this.resourceSpace = resourceSpace;
		this.resourceId = resourceId;
		this.fileType = fileType;
		this.fileExtn = fileExtn;
		this.uniqueKey = uniqueKey;
	}

	public String getResourceSpace() {
		return resourceSpace;
	}

	public Long getResourceId() {
		return resourceId;
	}

	public void setResourceId(Long resourceId) {
		this.resourceId = resourceId;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileExtn() {
		return fileExtn;
	}

	public void setFileExtn(String fileExtn) {
		this.fileExtn = fileExtn;
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	/**
	 * The class part comes from getClass(), so a subclass prints under its own simple name with
	 * the same five fields.
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName() + "[resourceSpace=" + resourceSpace + ", resourceId=" + resourceId
				+ ", fileType=" + fileType + ", fileExtn=" + fileExtn + ", uniqueKey=" + uniqueKey + "]";
	}
}
