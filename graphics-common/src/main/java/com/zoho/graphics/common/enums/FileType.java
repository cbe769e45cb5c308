/*
 * Enumerates file kinds, each with a numeric code and an upper-case name; the static block fills
 * two private maps, code to name and name to code.
 */
package com.zoho.graphics.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum FileType {
	/**
	 * The constant File is mixed case, but its name string is FILE and its code is 5.
	 */
	FONT(1, "FONT"), AUDIO(2, "AUDIO"), VIDEO(3, "VIDEO"), File(5, "FILE") ;
	
	private int fileType;
	private String fileName;
	
	private static Map<String, Integer> fileTypeForName = new HashMap<>();
	private static Map<Integer, String> fileNameForType = new HashMap<>();
	
	static {
		for(FileType mft : FileType.values()) {
			fileNameForType.put(mft.fileType, mft.fileName);
			fileTypeForName.put(mft.fileName, mft.fileType);
		}
	}
	
	FileType(int mFileType, String mFileName) {
		fileType = mFileType;
		fileName = mFileName;
	}
	
	public int getFileType() {
		return this.fileType;
	}
}
