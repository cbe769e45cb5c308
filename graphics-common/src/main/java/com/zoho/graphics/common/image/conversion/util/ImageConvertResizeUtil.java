/*
 * Sends one combined convert-and-resize request for a source image to the image-processing
 * server's /convertAndResize endpoint and returns the parsed reply. The target description
 * supplies the output format, width, height, DFS path and encryption details. No conversion status
 * is read or written here, so tracking the outcome is up to the caller.
 */
package com.zoho.graphics.common.image.conversion.util;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.image.util.ImageProcessingSettings;
import com.zoho.graphics.common.image.util.ImageProcessingUtil;
import com.zoho.graphics.common.image.vo.ImageProcessFileVO;
import com.zoho.graphics.common.vo.UserInfo;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImageConvertResizeUtil {

	public static Logger logger = Logger.getLogger(ImageConvertResizeUtil.class.getName());
	
	/**
	 * The output format is the resized description's extension. The parameter names use camel
	 * case, such as imageId and encryptKey, unlike the lower-case names sent to /conversion, so
	 * each endpoint must receive its own spelling.
	 */
	public static Map<String, Object> convertAndResizeImage(UserInfo userInfo, ImageProcessFileVO imageFileInfo, ImageProcessFileVO resizedImageFileInfo) throws Exception {
		String convertFileExtn = resizedImageFileInfo.getFileExtn();
		Long parentImageId = imageFileInfo.getImageId();
		Long resizedImageId = resizedImageFileInfo.getImageId();
		logger.log(Level.INFO, "Before calling Image ConvertAndResize API. dbSpace : {0}, parentImageId : {1}, convertFileExtn : {2}",new String[] {userInfo.getResourceSpace(), parentImageId.toString(), convertFileExtn});
		try {
			String resizedImageFilePath = resizedImageFileInfo.getDfsPath();
	        String imageProcessServerDomain = ImageProcessingSettings.getImageProcessingProps().getImageProcessingDomain();
	        StringBuffer strBuf = new StringBuffer("https://");
	        strBuf.append(imageProcessServerDomain);
	        strBuf.append("/convertAndResize");
			StringBuffer params = new StringBuffer();
			
			// Owner goes in as the first pair without appendWithparams, and the remaining pairs
			// follow it.
			params.append("owner="+userInfo.getDFSOwnerSpace());
			ImageProcessingUtil.appendWithparams(params , "imageId" , parentImageId);
			ImageProcessingUtil.appendWithparams(params , "blockId" , imageFileInfo.getBlockId());
			ImageProcessingUtil.appendWithparams(params , "path" , imageFileInfo.getDfsPath());
			ImageProcessingUtil.appendWithparams(params , "encryptKey" , imageFileInfo.getEncryptionKey());
			ImageProcessingUtil.appendWithparams(params , "encryptStatus" , imageFileInfo.getEncryptionStatus());
			ImageProcessingUtil.appendWithparams(params , "resizedImageId" , resizedImageId);
			ImageProcessingUtil.appendWithparams(params , "resizedPath" , resizedImageFilePath);
			ImageProcessingUtil.appendWithparams(params , "resizedEncryptKey" , resizedImageFileInfo.getEncryptionKey());
			ImageProcessingUtil.appendWithparams(params , "resizedEncryptStatus" , resizedImageFileInfo.getEncryptionStatus());
			ImageProcessingUtil.appendWithparams(params , "respType" , "json");
			// Width and height come only from the target description and set the size of the
			// produced image.
			ImageProcessingUtil.appendWithparams(params , "width" , resizedImageFileInfo.getWidth());
			ImageProcessingUtil.appendWithparams(params , "height" , resizedImageFileInfo.getHeight());
			ImageProcessingUtil.appendWithparams(params , "imageExtn" , imageFileInfo.getFileExtn());
			ImageProcessingUtil.appendWithparams(params , "convertImageExtn" , resizedImageFileInfo.getFileExtn());
			ImageProcessingUtil.appendWithparams(params , "hbaseKey" , imageFileInfo.getHbaseKey());
			ImageProcessingUtil.appendWithparams(params , "resizedHbaseKey" , resizedImageFileInfo.getHbaseKey());
			
			// params carry the encryption keys, so only the url is logged
			logger.log(Level.INFO, "Post Image conversion url : {0}", new String[] {strBuf.toString()});
			// The signature is obtained just before the post and appended last, after the url has
			// been logged.
			String  iscsignature = SecurityUtil.sign();
			ImageProcessingUtil.appendWithparams(params , "iscsignature" , iscsignature);
			String responseStr   = ImageProcessingUtil.postRequest(strBuf.toString() , params.toString());
			logger.log(Level.INFO, "After calling ConvertAndResize API. dbSpace : {0}, parentImageId : {1}, resizedImageId : {2}, convertFileExtn : {3}",new String[] {userInfo.getResourceSpace(), String.valueOf(parentImageId), String.valueOf(resizedImageId), convertFileExtn});
			// Parsing with the resized image's id and DFS path ties the returned map to the new
			// file rather than to the parent image.
			return ImageProcessingUtil.processImageProcessResponse(responseStr, resizedImageId, resizedImageFilePath);
		} catch(Exception e) {
			// The failure is logged against the parent id and rethrown unchanged, so the caller
			// decides how to record it.
			logger.log(Level.SEVERE, "Exception while convertAndResize image. Parent Image Id : {0}, Exception : {1}", new String[] {String.valueOf(parentImageId) ,IOUtil.getExceptionAsString(e)});
			throw e;
		}
	}
}
