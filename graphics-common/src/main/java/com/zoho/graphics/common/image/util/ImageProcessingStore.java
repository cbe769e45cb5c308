/*
 * Implementations, chosen through ImageProcessingSettings configuration, return a Store for a
 * given user and image id.
 */
package com.zoho.graphics.common.image.util;

import com.zoho.graphics.common.store.Store;
import com.zoho.graphics.common.vo.UserInfo;

public interface ImageProcessingStore {
	
	public Store getImageConversionStore(UserInfo userInfo, Long imageId) throws Exception;
}
