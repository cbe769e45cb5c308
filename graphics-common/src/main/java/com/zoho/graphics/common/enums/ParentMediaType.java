/*
 * Enumerates the kinds of parent a media item can belong to, each with a numeric code and a name.
 * Static lookups convert between code and name through maps filled once at class load.
 */
package com.zoho.graphics.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum ParentMediaType {
	STAND_ALONE(1, "STAND_ALONE"), DOCUMENT(2, "DOCUMENT"), TEMPLATE(3, "TEMPLATE"), SLIDEDOCUMENT(3, "SLIDEDOCUMENT"), FONTDOCUMENT(4, "FONTDOCUMENT");

	private int parentMediaType;
	private String parentMediaTypeName;
	
	private static Map<String, Integer> parentTypeForName = new HashMap<>();
	private static Map<Integer, String> parentNameForType = new HashMap<>();
	
	static {
		for(ParentMediaType pmt : ParentMediaType.values()) {
			parentNameForType.put(pmt.parentMediaType, pmt.parentMediaTypeName);
			parentTypeForName.put(pmt.parentMediaTypeName, pmt.parentMediaType);
		}
	}
	
	ParentMediaType(int mFileType, String mFileName) {
		parentMediaType = mFileType;
		parentMediaTypeName = mFileName;
	}
	
	public int getParentMediaType() {
		return this.parentMediaType;
	}
	
	public String getParentMediaTypeName() {
		return this.parentMediaTypeName;
	}
	
	/**
	 * Returns null for a code that no constant uses.
	 */
	public static String getParentTypeName(int mediaFileType) {
		return parentNameForType.get(mediaFileType);
	}
	
	/**
	 * Matching is exact and case-sensitive, and an unknown name gives null rather than an
	 * exception.
	 */
	public static Integer getParentType(String mediaFileName) {
		return parentTypeForName.get(mediaFileName);
	}
}
