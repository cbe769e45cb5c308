/*
 * Holds, for each resource kind, the column names of its table, so one set of getters can address
 * either table. The two constants share most names and differ in the ID, file name, upload time,
 * mapping and parent-file columns, for example FILE_ID against MEDIA_FILE_ID. columnsForEnumName
 * finds a constant by its enum name.
 */
package com.zoho.graphics.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum ResourceFileTableColumns {

	/**
	 * The arguments are matched to constructor parameters by position only. A swapped pair would
	 * make a getter silently return the wrong column name.
	 */
	MEDIA("MEDIA_FILE_ID", "AUTHOR_NAME", "MEDIA_FILE_NAME", "FILE_TYPE", "FILE_EXTN", "DEL_TIME", "UPLOADED_DATE", "BLOCK_ID", "DFS_RESOURCE_ID", "DFS_SUB_PATH", "UNIQUE_KEY_ID", "SIZE",
			"ENCRYPTED_FILE_SIZE", "PARENT_ID", "PARENT_TYPE", "CONTENT_TYPE", "MEDIA_FILE_MAPPING_ID", "PARENT_MEDIA_FILE_ID", "PARENT_MEDIA_FILE_SPACE_ID"),
	FILE("FILE_ID", "AUTHOR_NAME", "FILE_NAME", "FILE_TYPE", "FILE_EXTN", "DEL_TIME", "UPLOADED_TIME", "BLOCK_ID", "DFS_RESOURCE_ID", "DFS_SUB_PATH", "UNIQUE_KEY_ID", "SIZE",
			"ENCRYPTED_FILE_SIZE", "PARENT_ID", "PARENT_TYPE", "CONTENT_TYPE", "FILE_MAPPING_ID", "PARENT_FILE_ID", "PARENT_FILE_SPACE_ID");

	private String fileId;
	private String authorName;
	private String fileName;
	private String fileType;
	private String fileExtn;
	private String delTime;
	private String uploadedTime;
	private String blockId;
	private String dfsResourceId;
	private String dfsSubPath;
	private String uniqueKeyId;
	private String size;
	private String encryptedFileSize;
	private String parentId;
	private String parentType;
	private String contentType;
	private String fileMappingId;
	private String parentFileId;
	private String parentFileSpaceId;

	public String getFileId() {
		return this.fileId;
	}

	public String getAuthorName() {
		return this.authorName;
	}

	public String getFileName() {
		return this.fileName;
	}

	public String getFileType() {
		return this.fileType;
	}

	public String getFileExtn() {
		return this.fileExtn;
	}

	public String getDelTime() {
		return this.delTime;
	}

	public String getUploadedTime() {
		return this.uploadedTime;
	}

	public String getBlockId() {
		return this.blockId;
	}

	public String getUniqueKeyId() {
		return this.uniqueKeyId;
	}

	public String getSize() {
		return this.size;
	}

	public String getEncryptedFileSize() {
		return this.encryptedFileSize;
	}

	public String getParentId() {
		return this.parentId;
	}

	public String getParentType() {
		return this.parentType;
	}

	public String getContentType() {
		return this.contentType;
	}

	public String getFileMappingId() {
		return this.fileMappingId;
	}

	public String getParentFileId() {
		return this.parentFileId;
	}

	public String getParentFileSpaceId() {
		return this.parentFileSpaceId;
	}

	public String getDfsResourceId() {
		return this.dfsResourceId;
	}

	/**
	 * Enum constants are single shared instances, so this setter, like setDfsSubPath, changes the
	 * column name that every caller in the JVM sees.
	 */
	public void setDfsResourceId(String dfsResourceId) {
		this.dfsResourceId = dfsResourceId;
	}

	public String getDfsSubPath() {
		return this.dfsSubPath;
	}
	
	public void setDfsSubPath(String dfsSubPath) {
		this.dfsSubPath = dfsSubPath;
	}

	/**
	 * Only assigns the nineteen column names in order, with no checks, so null names are kept.
	 */
	ResourceFileTableColumns(String fileId, String authorName, String fileName, String fileType, String fileExtn, String delTime, String uploadedTime, String blockId, String dfsResourceId, String dfsSubPath, String uniqueKeyId, String size, String encryptedFileSize,
					String parentId, String parentType, String contentType, String fileMappingId, String parentFileId, String parentFileSpaceId) {
		this.fileId = fileId;
		this.authorName = authorName;
		this.fileName = fileName;
		this.fileType = fileType;
		this.fileExtn = fileExtn;
		this.delTime = delTime;
		this.uploadedTime = uploadedTime;
		this.blockId = blockId;
		this.dfsResourceId = dfsResourceId;
		this.dfsSubPath = dfsSubPath;
		this.uniqueKeyId = uniqueKeyId;
		this.size = size;
		this.encryptedFileSize = encryptedFileSize;
		this.parentId = parentId;
		this.parentType = parentType;
		this.contentType = contentType;
		this.fileMappingId = fileMappingId;
		this.parentFileId = parentFileId;
		this.parentFileSpaceId = parentFileSpaceId;
	}

	/**
	 * The map is public and mutable. Its keys are "MEDIA" and "FILE", and any other key gives
	 * null.
	 */
	public static Map<String, ResourceFileTableColumns> columnsForEnumName = new HashMap<>();

	static {
		// Static initializers run in textual order, so this loop depends on the map above having
		// been created first.
		for (ResourceFileTableColumns column : values()) {
			columnsForEnumName.put(column.name(), column);
		}
	}

}
