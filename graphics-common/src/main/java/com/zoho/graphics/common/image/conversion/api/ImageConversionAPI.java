/*
 * Contract for tracking format conversions of an image by parent id and target extension. It
 * covers creating a record and reading it, deciding from its status whether to retry or serve the
 * result, and updating status, storage location, retry count and the encryption key.
 */
package com.zoho.graphics.common.image.conversion.api;

import com.zoho.graphics.common.vo.UserInfo;

import java.util.Map;

public interface ImageConversionAPI {
  
  Map<String, Object> addImageConversion(UserInfo userInfo, Long imageId, String exten) throws Exception;
  
  Map<String, Object> getConvertedImageInfo(UserInfo userInfo, Long imageId, String convertImageExtn) throws Exception;

	boolean isImageConversionNeeded(Map imageConversionInfo);

	boolean isConvertedImageAvailable(Map<String, Object> convertImageInfo);

	void updateImageConversionStatus(UserInfo userInfo, Long imageId, String convertImageExtn, int convertImageStatus, boolean incRetryCount) throws Exception;

	void updateImageConversionDetails(UserInfo userInfo, Long parentImageId, String convertImageExtn, String blockId, int convertImageStatus, String dfsSubPath) throws Exception;

	void updateEncryptionKey(UserInfo userInfo, Long convertedImageId, String encryptionKey) throws Exception;
}
