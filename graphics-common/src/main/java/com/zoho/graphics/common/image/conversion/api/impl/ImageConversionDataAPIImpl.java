/*
 * Reads a converted image by asking the configured image processing store for the conversion store
 * that holds the given converted image id, then reading that id and extension from it.
 */
package com.zoho.graphics.common.image.conversion.api.impl;

import com.zoho.graphics.common.image.conversion.api.ImageConversionDataAPI;
import com.zoho.graphics.common.image.util.ImageProcessingSettings;
import com.zoho.graphics.common.image.util.ImageProcessingStore;
import com.zoho.graphics.common.store.Store;
import com.zoho.graphics.common.vo.UserInfo;

import java.io.InputStream;
import java.util.logging.Logger;

public class ImageConversionDataAPIImpl implements ImageConversionDataAPI {
   
	  public static Logger logger = Logger.getLogger(ImageConversionDataAPIImpl.class.getName());
	  @Override
	  public InputStream readConvertedImage(UserInfo userInfo, Long encryptionKey, Long convertedImageId, String convertImageExtn) throws Exception {
      ImageProcessingStore imageProcessingStore = ImageProcessingSettings.getImageProcessingStore();
      Store imageConversionStore  = imageProcessingStore.getImageConversionStore(userInfo, convertedImageId);
      // The second argument, named encryptionKey here and imageId in the interface, is passed to
      // the store read as a string.
      return imageConversionStore.read(convertedImageId, convertImageExtn, encryptionKey.toString());
	  }
}
