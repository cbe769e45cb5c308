/*
 * Asks the remote image processing service to resize one source image into several target images,
 * and returns the store result for each target. Target ids, paths, sizes and store keys are
 * gathered into parallel lists. These are joined with the source image's location and encryption
 * details into a name=value parameter string, which is posted with a signature to the /resize
 * endpoint of the configured domain. ImageProcessingUtil.processImageResizeResponse parses the
 * reply into a map keyed by each target id as a string, and targets whose result fails are left
 * out. Any exception is logged with the source image id and rethrown.
 */
package com.zoho.graphics.common.image.resize.util;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.graphics.common.image.util.ImageProcessingSettings;
import com.zoho.graphics.common.image.util.ImageProcessingUtil;
import com.zoho.graphics.common.image.vo.ImageProcessFileVO;
import com.zoho.graphics.common.vo.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImageResizeUtil {
	
	public static Logger logger = Logger.getLogger(ImageResizeUtil.class.getName());
	
	public static Map resizeImage(UserInfo userInfo, ImageProcessFileVO imageVO, List<ImageProcessFileVO> resizedImageVOList) throws Exception {
		
		// The five lists are filled in the same order from resizedImageVOList, so position i in
		// each list describes the same target image; they are sent as parallel comma-separated
		// values and depend on that alignment.
		List<Long> resizedImageIds = new ArrayList<Long>();
		List<String> resizedImagePaths = new ArrayList<String>();
		List<Float> resizedImageWidths = new ArrayList<Float>();
		List<Float> resizedImageHeights = new ArrayList<Float>();
		List<String> resizedHbaseKeys = new ArrayList<String>();
		
		for(ImageProcessFileVO resizedImageVO : resizedImageVOList) {
			resizedImageIds.add(resizedImageVO.getImageId());
			resizedImagePaths.add(resizedImageVO.getDfsPath());
			resizedImageWidths.add(resizedImageVO.getWidth());
			resizedImageHeights.add(resizedImageVO.getHeight());
			resizedHbaseKeys.add(resizedImageVO.getHbaseKey());
		}
		
		logger.log(Level.INFO, "dbSpace : {0} imageId : {1} resizedImageIds : {2} resizedWidths : {3} resizedHeights : {4}", new String[] {userInfo.getResourceSpace(), String.valueOf(imageVO.getImageId()), resizedImageIds.toString(), resizedImageWidths.toString(), resizedImageHeights.toString()});
		
		try {
			String imageProcessingDomain = ImageProcessingSettings.getImageProcessingProps().getImageProcessingDomain();
			StringBuffer strBuf = new StringBuffer("https://");
			strBuf.append(imageProcessingDomain);
			strBuf.append("/resize");

			// owner is written first, with no leading ampersand, because appendWithparams puts one
			// before every later pair; a parameter whose value is null is left out entirely.
			StringBuffer params = new StringBuffer("owner=");
			params.append(userInfo.getDFSOwnerSpace());

			ImageProcessingUtil.appendWithparams(params, "parentid", imageVO.getImageId());
			ImageProcessingUtil.appendWithparams(params, "blockid", imageVO.getBlockId());
			ImageProcessingUtil.appendWithparams(params, "path", imageVO.getDfsPath());
			ImageProcessingUtil.appendWithparams(params, "encryptkey", imageVO.getEncryptionKey());
			ImageProcessingUtil.appendWithparams(params, "encryptstatus", imageVO.getEncryptionStatus());
			ImageProcessingUtil.appendWithparams(params, "resizedimagelist", resizedImageIds);
			ImageProcessingUtil.appendWithparams(params, "resizepath", resizedImagePaths);
			ImageProcessingUtil.appendWithparams(params, "newheight", resizedImageHeights);
			ImageProcessingUtil.appendWithparams(params, "newwidth", resizedImageWidths);
			// Encryption key and status come from the first target only and are sent once for all
			// resized outputs; an empty target list makes get(0) throw IndexOutOfBoundsException,
			// which is logged below and rethrown.
			ImageProcessingUtil.appendWithparams(params, "resizeEncryptkey", resizedImageVOList.get(0).getEncryptionKey());
			ImageProcessingUtil.appendWithparams(params, "resizeEncryptStatus", resizedImageVOList.get(0).getEncryptionStatus());
			ImageProcessingUtil.appendWithparams(params, "resptype", "json");
			ImageProcessingUtil.appendWithparams(params, "hbaseKey", imageVO.getHbaseKey());
			ImageProcessingUtil.appendWithparams(params, "resizedHbaseKeys", resizedHbaseKeys);
			// params carry encryption keys, so only the url is logged
			logger.log(Level.INFO, "Image resize url : {0}", new String[]{strBuf.toString()});
			ImageProcessingUtil.appendWithparams(params, "iscsignature", SecurityUtil.sign());
			
			// A null reply body is passed on to processImageResizeResponse, which throws for null
			// or empty input.
			String responseStr = ImageProcessingUtil.postRequest(strBuf.toString(), params.toString());
			logger.log(Level.INFO, "dbSpace : {0} imageId : {1} resizedImageIds : {2} response : {3}", new String[]{userInfo.getResourceSpace(), String.valueOf(imageVO.getImageId()), resizedImageIds.toString(), responseStr});
			
			return ImageProcessingUtil.processImageResizeResponse(responseStr, resizedImageIds);
		}catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while resizing image. Image Id : {0}, Exception : {1}", new String[]{String.valueOf(imageVO.getImageId()), e.getMessage()});
			throw e;
		}
	}
}
