/*
 * Contract for reading the stored bytes of a converted image as a stream.
 */
package com.zoho.graphics.common.image.conversion.api;

import com.zoho.graphics.common.vo.UserInfo;

import java.io.InputStream;

public interface  ImageConversionDataAPI {
  public InputStream readConvertedImage(UserInfo userInfo, Long imageId, Long convertedImageId, String convertImageExtn) throws Exception;
}
