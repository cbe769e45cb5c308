/*
 * Holds string keys and status words for preview results, the thumbnail size used when requesting
 * previews, and the numeric conversion status codes.
 */
package com.zoho.graphics.common.previewengine.util;

public class VideoConstants {
	public static final String STATUS = "status";
	public static final String STATUS_CODE = "code";
	public static final String ERROR_DESC = "error";
	public static final String FAILED = "FAILED";
	public static final String SUCCESS = "success";
	public static final String PREVIEW_PATH = "preview_path";
	public static final String ORIGINAL_PATH = "original_path";
	public static final String ORIGINAL_AVAILBLE = "original_available";
	public static final int THUMB_WIDTH = 1280;
	public static final int THUMB_HEIGHT = 960;
	public static final int THUMB_QUALITY = 85;

	/**
	 * Positive codes are non-failure states, 0 means conversion has not happened, and negative
	 * codes are failure reasons. getCode returns the number, e.g. -11, and getName the constant's
	 * name, e.g. FAILURE_CORRUPTED_FILE.
	 */
	public static enum Conversion {

		NOT_REQUIRED(3),
		IN_PROGRESS(2),
		SUCCESS(1),
		NOT_HAPPENED(0),
		FAILURE_UNKNOWN(-1),
		FAILURE_PASSWORD_PROTECTED(-2),
		FAILURE_NOT_POSSIBLE(-3),
		FAILURE_CORRUPTED_FILE(-11),
		FAILURE_FILE_SIZE_TOO_LARGE(-13),
		FAILURE_UNSUPPORTED_FILE_FORMAT(-14),
		FAILURE_MIMETYPE_MISMATCH(-101);

		private final int code;

		private Conversion(int status) 
		{
			code = status;
		}	

		public int getCode()
		{
			return code;
		}

		public String getName(){
			return name();
		}
	}
}
