/*
 * Runs one format conversion of a stored image and records its progress in a conversion record.
 * The first convertImage finds or creates that record through an ImageConversionAPI chosen for the
 * user's resource space, and marks it started. It then builds the target file description with
 * getConvertImageVO and passes both images to the second convertImage. That overload posts them to
 * the image-processing server's /conversion endpoint and returns the parsed reply, whose store
 * details are written back with the success status. Any exception marks the record failed and is
 * rethrown.
 */
package com.zoho.graphics.common.image.conversion.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.db.util.QueryUtil;
import com.zoho.graphics.common.image.ImageProcessingConstants;
import com.zoho.graphics.common.image.conversion.api.ImageConversionAPI;
import com.zoho.graphics.common.image.util.ImageProcessingSettings;
import com.zoho.graphics.common.image.util.ImageProcessingUtil;
import com.zoho.graphics.common.image.vo.ImageProcessFileVO;
import com.zoho.graphics.common.lookup.CommonAPILookUp;
import com.zoho.graphics.common.store.Store;
import com.zoho.graphics.common.store.StoreUtil;
import com.zoho.graphics.common.vo.UserInfo;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImageConversionUtil {

	public static Logger logger = Logger.getLogger(ImageConversionUtil.class.getName());
	
	/**
	 * The API instance is looked up before the try block, so the failure path in the catch can use
	 * it. An early return for an already finished record skips the catch entirely, and the status
	 * stays as it was.
	 */
	public static void convertImage(UserInfo userInfo, ImageProcessFileVO imageVO, String convertFileExtn, Long convertEncryptionKey) throws Exception {
		ImageConversionAPI imageConversionAPI = CommonAPILookUp.getInstance().getImageConversionAPI(userInfo.getResourceSpace());
		
		logger.log(Level.INFO, "Converting Image. dbSpace : {0}, imageId : {1}, convertFileExtn : {2}",new String[] {userInfo.getResourceSpace(),String.valueOf(imageVO.getImageId()), convertFileExtn});
		try {
			// A null or empty map means no record exists yet, so addImageConversion creates one.
			// An existing record is only reprocessed when isImageConversionNeeded allows it.
			Map<String, Object> imageConversionInfo = imageConversionAPI.getConvertedImageInfo(userInfo, imageVO.getImageId(), convertFileExtn);
			if(imageConversionInfo != null && !imageConversionInfo.isEmpty()) {
				if(!imageConversionAPI.isImageConversionNeeded(imageConversionInfo)) {//Image Conversion Process is Already Succeeded Or Failed 3 times
					logger.log(Level.INFO, "Image Conversion Process is Already Succeeded or Failed 3 times. parentImageId : {0}",new String[] {String.valueOf(imageVO.getImageId())});
					return;
				}
			} else {
				imageConversionInfo = imageConversionAPI.addImageConversion(userInfo, imageVO.getImageId(), convertFileExtn);
			}
			// The record is marked started before any remote work. The trailing flag is false
			// here, while the failure path passes true.
			imageConversionAPI.updateImageConversionStatus(userInfo, imageVO.getImageId(), convertFileExtn, ImageProcessingConstants.STARTED, false);//Status - 1 Image Conversion is in Progress
			// The map comes from either the lookup or addImageConversion, so both must supply
			// CONVERTED_IMAGE_ID. It is the id of the output image, not of the source.
			Long convertedImageId = (Long) imageConversionInfo.get("CONVERTED_IMAGE_ID");
			// Reads the target's unique key and encryption status from the ImageConversion row
			// joined with UniqueKeys, matched on CONVERTED_IMAGE_ID.
			ImageProcessFileVO convertImageVO = getConvertImageVO(userInfo, convertedImageId, convertFileExtn, String.valueOf(convertEncryptionKey), "ImageConversion", "CONVERTED_IMAGE_ID");
			Map<String, Object> responseMap = convertImage(userInfo, imageVO, convertImageVO);
			// An empty reply is turned into an exception, so it reaches the outer catch and the
			// record is marked failed.
			if(responseMap.isEmpty()) {
				throw new Exception("responseMap is empty");
			}
			String storeType = (String) responseMap.get("storeType");
			// An HBASE reply records success with null block id and sub path. Any other store type
			// must supply blockId and dfsSubPath from the reply. A missing storeType throws here
			// and takes the failure path.
			if(storeType.equals("HBASE")) { //Status - 2  Image Conversion Is Done
				imageConversionAPI.updateImageConversionDetails(userInfo, imageVO.getImageId(), convertFileExtn, null, ImageProcessingConstants.SUCCESS, null);
			} else {
				String blockId = (String) responseMap.get("blockId");
				String dfsSubPath = (String) responseMap.get("dfsSubPath");
				imageConversionAPI.updateImageConversionDetails(userInfo, imageVO.getImageId(), convertFileExtn, blockId, ImageProcessingConstants.SUCCESS, dfsSubPath);
			}
			// The key is stored only when the target's encryption status equals
			// Store.FILE_ENCRYPTED. If storing it throws, the rethrow reaches the outer catch,
			// which sets FAILED even though success was already written above.
			try {
				if(convertImageVO.getEncryptionStatus() == Store.FILE_ENCRYPTED) {
					imageConversionAPI.updateEncryptionKey(userInfo, convertedImageId, String.valueOf(convertEncryptionKey));
				}
			} catch(Exception e) {
				logger.log(Level.SEVERE," ::: Exception update the encryptionKey convertedImageId : {0} imageId : {1} exception : {2}", new String[] {String.valueOf(convertedImageId), String.valueOf(imageVO.getImageId()), IOUtil.getExceptionAsString(e)});
				throw e;
			}
			logger.log(Level.INFO, "Image Conversion Completed. dbSpace : {0}, imageId : {1}, convertedImageId : {2}, convertFileExtn : {3}",new String[] {userInfo.getResourceSpace(), String.valueOf(imageVO.getImageId()), String.valueOf(convertedImageId), convertFileExtn});
		} catch(Exception e) {//Status - 3 Image Conversion Process is Failed
			logger.log(Level.SEVERE, "Exception in Image Conversion Process. imageId : {0}, convertFileExtn : {1}, Exception : {2}",new String[] {String.valueOf(imageVO.getImageId()) ,convertFileExtn, IOUtil.getExceptionAsString(e)});
			imageConversionAPI.updateImageConversionStatus(userInfo, imageVO.getImageId(), convertFileExtn, ImageProcessingConstants.FAILED, true);
			throw e;
		}
	}
	public static Map<String, Object> convertImage(UserInfo userInfo, ImageProcessFileVO imageVO, ImageProcessFileVO convertImageVO) throws Exception {
		logger.log(Level.INFO, "Before calling Image Conversion API. dbSpace : {0}, imageId : {1}, convertFileExtn : {2}",new String[] {userInfo.getResourceSpace(),String.valueOf(imageVO.getImageId()), convertImageVO.getFileExtn()});
		try {
			Long convertImageId = convertImageVO.getImageId();
	        String imageProcessServerDomain = ImageProcessingSettings.getImageProcessingProps().getImageProcessingDomain();
	        StringBuffer strBuf = new StringBuffer("https://");
	        strBuf.append(imageProcessServerDomain);
	        strBuf.append("/conversion");
			StringBuffer params = new StringBuffer();
			
			// Owner is written directly as the first pair, and every later pair is added after it
			// through appendWithparams.
			params.append("owner="+userInfo.getDFSOwnerSpace());
			ImageProcessingUtil.appendWithparams(params , "imageid" , imageVO.getImageId());
			ImageProcessingUtil.appendWithparams(params , "blockid" , imageVO.getBlockId());
			ImageProcessingUtil.appendWithparams(params , "path" , imageVO.getDfsPath());
			ImageProcessingUtil.appendWithparams(params , "encrykey" , imageVO.getEncryptionKey());
			ImageProcessingUtil.appendWithparams(params , "encryptstatus" , imageVO.getEncryptionStatus());
			ImageProcessingUtil.appendWithparams(params , "convertedImageId" , convertImageId);
			ImageProcessingUtil.appendWithparams(params , "convertpath" , convertImageVO.getDfsPath());
			ImageProcessingUtil.appendWithparams(params , "convertEncryptStatus" , convertImageVO.getEncryptionStatus());
			ImageProcessingUtil.appendWithparams(params , "convertEncryptKey" , convertImageVO.getEncryptionKey());
			ImageProcessingUtil.appendWithparams(params , "resptype" , "json");
			ImageProcessingUtil.appendWithparams(params , "imageExtn" , imageVO.getFileExtn());
			ImageProcessingUtil.appendWithparams(params , "convertImageExtn" , convertImageVO.getFileExtn());
			ImageProcessingUtil.appendWithparams(params , "hbaseKey" , imageVO.getHbaseKey());
			ImageProcessingUtil.appendWithparams(params , "convertHbaseKey" , convertImageVO.getHbaseKey());
			
			// params carry the encryption key, so only the url is logged
			logger.log(Level.INFO, "Post Image conversion url : {0}", new String[] {strBuf.toString()});
			// The signature is fetched right before the post and appended as the last parameter,
			// after the url has been logged.
			String  iscsignature = SecurityUtil.sign();
			ImageProcessingUtil.appendWithparams(params , "iscsignature" , iscsignature);
			String responseStr   = ImageProcessingUtil.postRequest(strBuf.toString() , params.toString());
			logger.log(Level.INFO, "After calling Image Conversion API. dbSpace : {0}, imageId : {1}, convertedImageId : {2}, convertFileExtn : {3}",new String[] {userInfo.getResourceSpace(), String.valueOf(imageVO.getImageId()), String.valueOf(convertImageVO.getImageId()), convertImageVO.getFileExtn()});
			// The reply is parsed together with the target's id and DFS path, so the result
			// describes where the converted image now lives.
			return ImageProcessingUtil.processImageProcessResponse(responseStr, convertImageId, convertImageVO.getDfsPath());
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception while converting image. imageId : {0}, Exception : {1}", new String[] {String.valueOf(imageVO.getImageId()) ,IOUtil.getExceptionAsString(e)});
			throw e;
		}
	}
	
	/**
	 * Queries the given table joined with UniqueKeys where columnName equals imageId. It takes
	 * UNIQUE_KEY and ENCRYPTION_STATUS from the UniqueKeys row and derives the DFS sub path from
	 * the resource space and imageId. Fields the database cannot supply are left null in the
	 * returned description.
	 */
	private static ImageProcessFileVO getConvertImageVO(UserInfo userInfo, Long imageId, String imageExtn, String encryptionKey, String tableName, String columnName) throws Exception {
		Criteria cri = new Criteria(Column.getColumn( tableName, columnName), imageId, QueryConstants.EQUAL);
		SelectQuery selectQuery = QueryConstructor.get( List.of(tableName, "UniqueKeys"), cri);
		DataObject dataObject = QueryUtil.getDataObject(selectQuery, userInfo.getResourceSpace());
		Map<String, Object> uniqueKeyInfo = QueryUtil.getRowAsMap(dataObject.getRow("UniqueKeys"));
		String uniqueKey = (String) uniqueKeyInfo.get("UNIQUE_KEY");
		Integer encryptStatus = (Integer) uniqueKeyInfo.get("ENCRYPTION_STATUS");
		String subPath = StoreUtil.generateSubPath(userInfo.getResourceSpace(), imageId);
		return new ImageProcessFileVO(tableName, imageId, imageExtn, uniqueKey, null, null, subPath, encryptStatus, encryptionKey, null);
	}
}
