/*
 * Helpers for calling the image processing service and reading its replies. appendWithparams
 * builds the request as name=value pairs and joins collections with commas, and postRequest sends
 * them and returns the reply body as text. Each image's entry in the reply JSON is keyed by its id
 * as a string. That entry is checked for a successful store write and reduced to a store type,
 * plus a block id for DFS. Two lookups read an image row and its UniqueKeys row from the database
 * to build an ImageProcessFileVO.
 */
package com.zoho.graphics.common.image.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.db.util.QueryUtil;
import com.zoho.graphics.common.image.vo.ImageProcessFileVO;
import com.zoho.graphics.common.store.StoreUtil;
import com.zoho.graphics.common.util.IOStreamUtils;
import com.zoho.graphics.common.util.JSONUtil;
import com.zoho.graphics.common.util.NetworkUtils;
import com.zoho.graphics.common.vo.UserInfo;

import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImageProcessingUtil {
	
	public static Logger logger = Logger.getLogger(ImageProcessingUtil.class.getName());
	
	public static String postRequest(String url, String params) throws Exception {
		try {
			// Returns null when the service gives back no bytes; callers such as
			// processImageResizeResponse then reject the null reply.
			byte[] content = NetworkUtils.executeISCGetBytes(url, params);
			
			if (content == null) {
				return null;
			}
			ByteArrayInputStream is = new ByteArrayInputStream(content); 
		
			String resp = IOStreamUtils.readFile(is);
			return resp;
		}catch (Exception e) {
			// params carry keys and the signature, so they are not logged
			logger.log(Level.SEVERE, "Exception while post request. URL : {0}, Exception : {1}", new String[]{url, IOUtil.getExceptionAsString(e)});
			throw e;
		}
	}
	
	/**
	 * Skips the whole pair when the value is null, otherwise writes &name= and the value; for
	 * example newwidth with [200.0, 150.5] adds &newwidth=200.0,150.5.
	 */
	public static void appendWithparams(StringBuffer strBuf, String paramName, Object paramValue) throws Exception {
		if(paramValue == null) {
			return;
		}
		
		strBuf.append("&");
		strBuf.append(paramName);
		strBuf.append("=");
		 
		appendWithParamValue(strBuf, paramValue, ",");
	}
	
	/**
	 * Only String, Integer, Long, Double, Float and collections of them produce text; a value of
	 * any other type writes nothing after the name= already appended. Collections recurse per
	 * element, so [[1,2],[3]] flattens to 1,2,3.
	 */
	private static void appendWithParamValue(StringBuffer strBuf, Object paramValue, String seperator) throws Exception {
		if(paramValue instanceof String) {
			String value = (String) paramValue;
			strBuf.append(value);
		}
		else if(paramValue instanceof Integer) {
			Integer value = (Integer) paramValue;
			strBuf.append(value);
		}
		else if(paramValue instanceof Long) {
			Long value = (Long) paramValue;
			strBuf.append(value);
		}
		else if(paramValue instanceof Double) {
			Double value = (Double) paramValue;
			strBuf.append(value);
		}
		else if(paramValue instanceof Float) {
			Float value = (Float) paramValue;
			strBuf.append(value);
		}
		else if(paramValue instanceof Collection) {
			Collection valueList = (Collection) paramValue;
			Iterator iter = valueList.iterator();
			while(iter.hasNext()) {
				Object valObj = iter.next();
				appendWithParamValue(strBuf, valObj, seperator);
				if(seperator != null) {
					strBuf.append(seperator);
				}
			}
			// Each element is followed by the separator, so the trailing one is removed; an empty
			// collection appends nothing, leaving name= with an empty value.
			if(!valueList.isEmpty()) {
				strBuf.deleteCharAt(strBuf.length()-1);
			}
		}
	}
	
	/**
	 * A null or empty body, or an EXCEPTION key, throws before any per-image entry is read; the
	 * entry under the image id is then checked by the private overload.
	 */
	public static Map<String, Object> processImageProcessResponse(String imageProcessResponse, Long imageId, String dfsPath) throws Exception {
	
		if(imageProcessResponse == null || imageProcessResponse.isEmpty()) {
			logger.log(Level.SEVERE, "Exception while processing response, response from imageprocess server is null or empty. imageId : {0}", new String[]{String.valueOf(imageId)}) ;
			throw new Exception("response from imageprocess server is null or empty");
		}
		Map<String, Object> respMap = JSONUtil.toMap(imageProcessResponse);
		
		if(respMap.containsKey("EXCEPTION")) {
			String excpMsg = (String) respMap.get("EXCEPTION");
			logger.log(Level.SEVERE, "Exception while image conversion, exception Message :: {0}", excpMsg);
			throw new Exception(excpMsg); 
		}
		
		Map storeRespMap = (Map)respMap.get(String.valueOf(imageId));
		Map<String, Object> responseMap = processImageProcessResponse(storeRespMap, imageId);
		
		String storeType = (String) responseMap.get("storeType");
		// Only DFS results gain dfsSubPath, which is derived from the caller's dfsPath and not
		// from the reply.
		if(storeType.equals("DFS")) 
		{
			String dfsSubPath = StoreUtil.getSubPath(dfsPath);	
			responseMap.put("dfsSubPath", dfsSubPath);
		}
		
		return responseMap;
	}
	
	/**
	 * Returns storeType, plus blockId for DFS, for one image's entry. Throws when the entry is
	 * null or empty, or when STORE_WRITE_STATUS is not the text true (case ignored).
	 */
	private static Map<String, Object> processImageProcessResponse(Map storeRespMap, Long imageId) throws Exception
	{
		Map responseMap = new HashMap();
		
		if(storeRespMap == null || storeRespMap.isEmpty()) 
		{
			logger.log(Level.SEVERE, "Exception while image processing, storeRespMap is null or empty");
			throw new Exception("storeRespMap is null or empty");
		}
		String storeType = (String)storeRespMap.get("STORE_TYPE");
		boolean storeWriteStatus = Boolean.parseBoolean((String)storeRespMap.get("STORE_WRITE_STATUS"));
		if(!storeWriteStatus) {
			logger.log(Level.SEVERE, "Exception while image processing, storeWriteStatus is false, storeType : {0}, imageId : {1}", new String[]{storeType, String.valueOf(imageId)});
			throw new Exception("storeWriteStatus is false");
		}
				
		// Any STORE_TYPE other than HBASE is treated as DFS; BLOCK_ID passes through
		// String.valueOf, so a missing block id becomes the text null.
		if(storeType.equals("HBASE"))
		{
			responseMap.put("storeType", "HBASE");
		}
		else {
			String blockId = String.valueOf(storeRespMap.get("BLOCK_ID"));
			responseMap.put("storeType", "DFS");
			responseMap.put("blockId", blockId);
		}
		return responseMap;
	}
	
	/**
	 * A failure for one image does not throw: it is logged and that id is left out. For ids [11,
	 * 12], where 12 has STORE_WRITE_STATUS false, the result holds only key 11. No EXCEPTION check
	 * is made here, and no dfsSubPath is added.
	 */
	public static Map<String, Object> processImageResizeResponse(String imageResizeResponse, List<Long> imageIds) throws Exception {
		if(imageResizeResponse == null || imageResizeResponse.isEmpty()) {
			logger.log(Level.SEVERE, "Exception while processing response, response from imageprocess server is null or empty. imageIds : {0}", new String[]{String.valueOf(imageIds)}) ;
			throw new Exception("response from imageprocess server is null or empty");
		}
		Map<String, Object> respMap = JSONUtil.toMap(imageResizeResponse);
		Map<String, Object> responseMap = new HashMap<String, Object>();
		for(Long imageId : imageIds) {
			Map storeRespMap = (Map)respMap.get(String.valueOf(imageId));
			try {
				Map<String, Object> res = processImageProcessResponse(storeRespMap, imageId);
				responseMap.put(String.valueOf(imageId), res);
			}catch (Exception e) {
				logger.log(Level.SEVERE, "Exception while image processing, imageId : {0}, Exception : {1}", new String[]{String.valueOf(imageId), IOUtil.getExceptionAsString(e)});
			}
		}
		return responseMap;
	}
	
	/**
	 * Loads the row matching imageId from tableName together with its UniqueKeys row. The
	 * extension, DFS_SUB_PATH, BLOCK_ID, UNIQUE_KEY and ENCRYPTION_STATUS are copied into the
	 * result, along with the encryption key passed in by the caller.
	 */
	public static ImageProcessFileVO getImageProcessFileVO(UserInfo userInfo, Long imageId, String encryptionKey, String tableName, String columnName, String imageExtnColumnName) throws Exception {
		Criteria cri = new Criteria(Column.getColumn(tableName, columnName), imageId, QueryConstants.EQUAL);
		SelectQuery selectQuery = QueryConstructor.get(List.of(tableName, "UniqueKeys"), new boolean[] {false, true}, cri);
		DataObject dataObject = QueryUtil.getDataObject(selectQuery, userInfo.getResourceSpace());
		Map<String, Object> imageInfo = QueryUtil.getRowAsMap(dataObject.getRow(tableName));
		Map<String, Object> uniqueKeyInfo = QueryUtil.getRowAsMap(dataObject.getRow("UniqueKeys"));
		String imageExtn = (String) imageInfo.get(imageExtnColumnName);
		String dfsSubPath = (String) imageInfo.get("DFS_SUB_PATH");
		String blockId = (String) imageInfo.get("BLOCK_ID");
		String uniqueKey = (String) uniqueKeyInfo.get("UNIQUE_KEY");
		Integer encryptionStatus = (Integer) uniqueKeyInfo.get("ENCRYPTION_STATUS");
		
		return new ImageProcessFileVO(tableName, imageId, imageExtn, uniqueKey, blockId, null, dfsSubPath, encryptionStatus, encryptionKey, null);
	}
	
	/**
	 * Unlike getImageProcessFileVO, this passes no block id. It builds a new sub path from the
	 * resource space and imageId with StoreUtil.generateSubPath instead of reading DFS_SUB_PATH,
	 * and it carries the requested width and height.
	 */
	public static ImageProcessFileVO getImageProcessFileVOForResize(UserInfo userInfo, Long imageId, String encryptionKey, String tableName, String columnName, String imageExtnColumnName, Float width, Float height) throws Exception {
		
		Criteria cri = new Criteria(Column.getColumn(tableName, columnName), imageId, QueryConstants.EQUAL);
		SelectQuery selectQuery = QueryConstructor.get(List.of(tableName, "UniqueKeys"), cri);
		DataObject dataObject = QueryUtil.getDataObject(selectQuery, userInfo.getResourceSpace());
		
		Map<String, Object> imageInfo = QueryUtil.getRowAsMap(dataObject.getRow(tableName));
		Map<String, Object> uniqueKeyInfo = QueryUtil.getRowAsMap(dataObject.getRow("UniqueKeys"));
		String imageExtn = (String) imageInfo.get(imageExtnColumnName);
		String uniqueKey = (String) uniqueKeyInfo.get("UNIQUE_KEY");
		Integer encryptStatus = (Integer) uniqueKeyInfo.get("ENCRYPTION_STATUS");
		String subPath = StoreUtil.generateSubPath(userInfo.getResourceSpace(), imageId);

		return new ImageProcessFileVO(tableName, imageId, imageExtn, uniqueKey, null, null, subPath, encryptStatus, encryptionKey, null, width, height);
	}
}
