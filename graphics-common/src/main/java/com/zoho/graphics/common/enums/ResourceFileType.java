/*
 * Links each resource kind's numeric code to its main table, its mapping table and a store number.
 * resourceFileEnumForType gives the reverse lookup from code to constant and returns null for an
 * unknown code.
 */
package com.zoho.graphics.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum ResourceFileType {

	MEDIA(1, "MediaFiles", "MediaFileMapping", 20), FILE(2, "Files", "FileMapping", 28);

	private int resourceFileType;
	private String table;
	private String mappingTable;
	private int store;
	public static Map<Integer, ResourceFileType> resourceFileEnumForType = new HashMap<>();

	static {
		for (ResourceFileType rf : ResourceFileType.values()) {
			resourceFileEnumForType.put(rf.resourceFileType, rf);
		}
	}

	ResourceFileType(int fileType, String table, String mappingTable, int store) {
		this.resourceFileType = fileType;
		this.table = table;
		this.mappingTable = mappingTable;
		this.store = store;
	}

	public int getResourceFileType() {
		return this.resourceFileType;
	}

	public String getTable() {
		return this.table;
	}

	public String getMappingTable() {
		return this.mappingTable;
	}
	
	public int getStore() {
		return this.store;
	}
}
