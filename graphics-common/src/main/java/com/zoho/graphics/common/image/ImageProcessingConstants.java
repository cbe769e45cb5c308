/*
 * Shared integer status codes for image processing (not started, started, success, failed) and two
 * string key constants.
 */
package com.zoho.graphics.common.image;

public class ImageProcessingConstants {
	public static final int NOT_STARTED = 0;
	public static final int STARTED = 1;
	public static final int SUCCESS = 2;
	public static final int FAILED = 3;
		  
	public static final String IMAGE_PROCESSING_STORE = "ImageProcessingStore";
	public static final String IMAGE_PROCESSING_PROPS = "ImageProcessingProps";
}
