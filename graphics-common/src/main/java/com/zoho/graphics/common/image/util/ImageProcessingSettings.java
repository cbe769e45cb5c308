/*
 * Builds the configured ImageProcessingStore and ImageProcessingProps by reading a class name from
 * configuration and creating a new instance reflectively on every call.
 */
package com.zoho.graphics.common.image.util;

import com.zoho.graphics.common.util.ConfigurationUtil;

public class ImageProcessingSettings {
	
	public static ImageProcessingStore getImageProcessingStore() throws Exception {
		String className = ConfigurationUtil.getProperty("ImageProcessingStore");
		
		return (ImageProcessingStore) (Class.forName(className)).newInstance();
	}
	
	public static ImageProcessingProps getImageProcessingProps() throws Exception {
		String className = ConfigurationUtil.getProperty("ImageProcessingProps");
		
		return (ImageProcessingProps) (Class.forName(className)).newInstance();
	}

}
