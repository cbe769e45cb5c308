/*
 * Marks a file description as belonging to the HBase store; it adds no state beyond the common
 * base fields.
 */
package com.zoho.graphics.common.store.hbase;

import com.zoho.graphics.common.store.GraphicsFileInfo;

public class HBaseFileInfo extends GraphicsFileInfo {

	public HBaseFileInfo () {
	}
	
	/**
	 * Copies resource space, id, file type, extension and unique key from any file description.
	 */
	public HBaseFileInfo(GraphicsFileInfo graphicsFileInfo) {
		super(graphicsFileInfo.getResourceSpace(), graphicsFileInfo.getResourceId(), graphicsFileInfo.getFileType(), graphicsFileInfo.getFileExtn(), graphicsFileInfo.getUniqueKey());
	}
	
	public HBaseFileInfo(String resourceSpace, Long resourceId, String fileType, String extension, String uniqueKey) {
		super(resourceSpace, resourceId, fileType, extension, uniqueKey);
	}

}
