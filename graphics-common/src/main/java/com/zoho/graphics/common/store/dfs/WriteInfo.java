/*
 * Carries the details of one block overwrite for a resource: the overwrite id, new, old and
 * reverted block ids, the file path, extension and type. The constructor fills every field except
 * the reverted block id, which stays null until setRevertedBlockId is called. All fields remain
 * mutable afterwards, so any holder of an instance can change what it describes.
 */
package com.zoho.graphics.common.store.dfs;

public class WriteInfo {

	/**
	 * Several String fields share one declaration here, so adding or renaming a field means
	 * editing this list and the constructor together.
	 */
	private String overWriteId, revertedBlockId, newBlockId, oldBlockId, filePath, fileExtn, fileType;

	private Long resourceId;

	/**
	 * The resource id is the first parameter here but is assigned last; the argument order does
	 * not follow the field order.
	 */
	public WriteInfo(Long resourceId, String overWriteId, String newBlockId, String oldBlockId, String filePath, String fileExtn, String fileType) {

		this.overWriteId = overWriteId;
		this.newBlockId = newBlockId;
		this.oldBlockId = oldBlockId;
		this.filePath = filePath;
		this.fileExtn = fileExtn;
		this.fileType = fileType;
		this.resourceId = resourceId;
		
	}

	public String getOverWriteId() {
		return overWriteId;
	}

	public String getNewBlockId() {
		return newBlockId;
	}

	public String getOldBlockId() {
		return oldBlockId;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileExtn() {
		return fileExtn;
	}

	public String getFileType() {
		return fileType;
	}

	public Long getResourceId() {
		return resourceId;
	}

	public void setOverWriteId(String overWriteId) {
		this.overWriteId = overWriteId;
	}

	public void setNewBlockId(String newBlockId) {
		this.newBlockId = newBlockId;
	}

	public void setOldBlockId(String oldBlockId) {
		this.oldBlockId = oldBlockId;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileExtn(String fileExtn) {
		this.fileExtn = fileExtn;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setResourceId(Long resourceId) {
		this.resourceId = resourceId;
	}
	
	public String getRevertedBlockId() {
		return revertedBlockId;
	}
	
	public void setRevertedBlockId(String revertedBlockId) {
		this.revertedBlockId = revertedBlockId;
	}
}
