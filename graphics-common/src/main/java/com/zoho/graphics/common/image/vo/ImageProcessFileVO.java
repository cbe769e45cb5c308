/*
 * An immutable value object describing where one image file is stored and how it is keyed. Both
 * constructors end in the twelve-argument one; the ten-argument form leaves width and height null.
 * When the storage path or the HBase key is not supplied, the constructor derives it from the
 * table name, unique key, extension and sub-path, using StoreUtil.constructPath.
 */
package com.zoho.graphics.common.image.vo;

import com.zoho.graphics.common.store.StoreUtil;

public class ImageProcessFileVO {

	private final String tableName;
	private final Long imageId;
	private final String fileExtn;
	private final String uniqueKey;
	private final String blockId;
	private final String dfsPath;
	private final String dfsSubPath;
	private final Integer encryptionStatus;
	private final String encryptionKey;
	private final String hbaseKey;
	private final Float width;
	private final Float height;

	public ImageProcessFileVO(String tableName, Long imageId, String fileExtn, String uniqueKey, String blockId, String dfsPath, String dfsSubPath, Integer encryptionStatus, String encryptionKey, String hbaseKey) {
		this(tableName, imageId, fileExtn, uniqueKey, blockId, dfsPath, dfsSubPath, encryptionStatus, encryptionKey, hbaseKey, null, null);
	}

	public ImageProcessFileVO(String tableName, Long imageId, String fileExtn, String uniqueKey, String blockId, String dfsPath, String dfsSubPath, Integer encryptionStatus, String encryptionKey, String hbaseKey, Float width, Float height) {
		this.tableName = tableName;
		this.imageId = imageId;
		this.fileExtn = fileExtn;
		this.uniqueKey = uniqueKey;
		this.blockId = blockId;
		this.dfsSubPath = dfsSubPath;
		this.encryptionStatus = encryptionStatus;
		this.encryptionKey = encryptionKey;
		// A null path is rebuilt from the unique key, extension and sub-path, with null as the
		// second argument. Both branches must assign dfsPath because the field is final.
		if (dfsPath == null) {
			this.dfsPath = StoreUtil.constructPath(uniqueKey, null, fileExtn, dfsSubPath);
		} else {
			this.dfsPath = dfsPath;
		}
		// On this branch tableName must not be null, because calling equals on a null tableName
		// throws a NullPointerException.
		if (hbaseKey == null) {
			// Library images are keyed by their store path, all others by image id
			if (tableName.equals("LibraryImages")) {
				// Unlike dfsPath, this key is built without dfsSubPath, so the two can differ for
				// the same file.
				this.hbaseKey = StoreUtil.constructPath(uniqueKey, null, fileExtn);
			} else {
				// String.valueOf on a null imageId gives the text "null" rather than throwing.
				this.hbaseKey = String.valueOf(imageId);
			}
		} else {
			this.hbaseKey = hbaseKey;
		}
		this.width = width;
		this.height = height;
	}

	public String getTableName() {
		return tableName;
	}

	public Long getImageId() {
		return imageId;
	}

	public String getFileExtn() {
		return fileExtn;
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public String getBlockId() {
		return blockId;
	}

	public String getDfsPath() {
		return dfsPath;
	}
	
	public Integer getEncryptionStatus() {
		return encryptionStatus;
	}

	public String getEncryptionKey() {
		return encryptionKey;
	}

	public String getHbaseKey() {
		return hbaseKey;
	}

	public Float getWidth() {
		return width;
	}

	public Float getHeight() {
		return height;
	}

}
