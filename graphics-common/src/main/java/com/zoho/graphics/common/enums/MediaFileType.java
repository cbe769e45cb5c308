/*
 * Enumerates media file kinds, each with a numeric code and an upper-case name, and offers static
 * lookups between the two through maps filled once at class load.
 */
package com.zoho.graphics.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum MediaFileType {
	FONT(1, "FONT"), AUDIO(2, "AUDIO"), VIDEO(3, "VIDEO"), File(5, "FILE") ;
	
	private int mediaFileType;
	private String mediaFileName;
	
	private static Map<String, Integer> mediaTypeForName = new HashMap<>();
	private static Map<Integer, String> mediaNameForType = new HashMap<>();
	
	static {
		for(MediaFileType mft : MediaFileType.values()) {
			mediaNameForType.put(mft.mediaFileType, mft.mediaFileName);
			mediaTypeForName.put(mft.mediaFileName, mft.mediaFileType);
		}
	}
	
	MediaFileType(int mFileType, String mFileName) {
		mediaFileType = mFileType;
		mediaFileName = mFileName;
	}
	
	public int getMediaFileType() {
		return this.mediaFileType;
	}
	
	public String getMediaFileTypeName() {
		return this.mediaFileName;
	}
	
	/**
	 * Returns null for a code that no constant uses.
	 */
	public static String getMediaNameForType(int mediaFileType) {
		return mediaNameForType.get(mediaFileType);
	}
	/**
	 * Matching is case-sensitive, so "font" returns null and only "FONT" returns 1.
	 */
	public static Integer getMediaTypeForName(String mediaFileName) {
		return mediaTypeForName.get(mediaFileName);
	}
}
