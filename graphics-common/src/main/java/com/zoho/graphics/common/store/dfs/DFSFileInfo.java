/*
 * Extends the common file description with DFS-specific state: block ids, resource id, sub path,
 * full path, size, deletion time and encryption status and key. Every added field is a plain
 * mutable property with a default, so an instance built from the two non-empty constructors
 * carries only the base identity until a caller fills in the DFS fields one setter at a time.
 */
package com.zoho.graphics.common.store.dfs;

import com.zoho.graphics.common.store.GraphicsFileInfo;

public class DFSFileInfo extends GraphicsFileInfo {

	/**
	 * Stays -1 until setDelTime is called.
	 */
	private Long delTime = -1L;

	/**
	 * The accessors for this field are named setEncryptionStatus and getEncryptionStatus rather
	 * than after the field itself.
	 */
	private int encryptedStatus = 0;
	
	private String encryptionKey = null;;

	/**
	 * Exposed through setLatestDFSBlockId and getLatestDFSBlockId, not through accessors named
	 * after the field.
	 */
	private String latestBlockId;
	
	private boolean isNewDFSWrite = false;

	private String subPath = null;
	
	private String dfsResourceId = null;
	
	private String blockId = null;
	
	private String path = null;
	
	/**
	 * Stays -1 until setSize is called, so callers can tell an unset size from a real zero-length
	 * file.
	 */
	private long size = -1;
	
	public DFSFileInfo() {
	}

	/**
	 * Copies only resource space, resource id, file type, extension and unique key from the
	 * source; every DFS field starts at its default, not at any value the source object might
	 * hold.
	 */
	public DFSFileInfo(GraphicsFileInfo graphicsFileInfo) {
		super(graphicsFileInfo.getResourceSpace(), graphicsFileInfo.getResourceId(), graphicsFileInfo.getFileType(), graphicsFileInfo.getFileExtn(), graphicsFileInfo.getUniqueKey());
	}
	
	public DFSFileInfo(String resourceSpace, Long resourceId, String fileType, String extension, String uniqueKey) {
		super(resourceSpace, resourceId, fileType, extension, uniqueKey);
	}

	public void setEncryptionStatus(int encryptedStatus) {
		this.encryptedStatus = encryptedStatus;
	}
	
	public int getEncryptionStatus() {
		return encryptedStatus;
	}
	
	public void setDelTime(Long delTime) {
		this.delTime = delTime;
	}
	
	public Long getDelTime() {
		return delTime;
	}
	
	public void setLatestDFSBlockId(String latestBlockId) {
		this.latestBlockId = latestBlockId;
	}
	
	public String getLatestDFSBlockId() {
		return latestBlockId;
	}

	public String getDfsResourceId() {
		return dfsResourceId;
	}

	public void setDfsResourceId(String dfsResourceId) {
		this.dfsResourceId = dfsResourceId;
	}

	public String getBlockId() {
		return blockId;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}
	
	public String getEncryptionKey() {
		return encryptionKey;
	}

	public void setEncryptionKey(String encryptionKey) {
		this.encryptionKey = encryptionKey;
	}

	public String getSubPath() {
		return subPath;
	}

	public void setSubPath(String subPath) {
		this.subPath = subPath;
	}

	public boolean isNewDFSWrite() {
		return isNewDFSWrite;
	}

	public void setNewDFSWrite(boolean isNewDFSWrite) {
		this.isNewDFSWrite = isNewDFSWrite;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	
	public long getSize() {
		return size;
	}
}
