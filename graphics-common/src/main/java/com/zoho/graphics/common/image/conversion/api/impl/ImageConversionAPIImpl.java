/*
 * Stores and updates ImageConversion rows, keyed by parent image id and target extension, in the
 * persistence layer of the user's resource space. addImageConversion inserts a row with a fresh
 * unique key id, and getConvertedImageInfo fetches a row by parent id and extension. The two
 * checks read its STATUS and RETRIED values to decide whether to convert again or serve the
 * result. The update methods match on the same parent id and extension pair, while
 * updateEncryptionKey writes to a UniqueKeys row found through the converted image id.
 */
package com.zoho.graphics.common.image.conversion.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.db.api.GraphicsPersistence;
import com.zoho.graphics.common.db.util.QueryUtil;
import com.zoho.graphics.common.image.ImageProcessingConstants;
import com.zoho.graphics.common.image.conversion.api.ImageConversionAPI;
import com.zoho.graphics.common.store.StoreUtil;
import com.zoho.graphics.common.vo.UserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImageConversionAPIImpl implements ImageConversionAPI {

	public static Logger logger = Logger.getLogger(ImageConversionAPIImpl.class.getName());

	@Override
	public Map<String, Object> addImageConversion(UserInfo userInfo, Long parentImageId, String extn) throws Exception {
		// The new row gets the current time as CONVERSION_TIME and -1 as DELETED_TIME; STATUS and
		// RETRIED are not set here.
		Row row = new Row("ImageConversion");
		row.set("PARENT_IMAGE_ID", parentImageId);
		row.set("IMAGE_EXTENSION", extn);
		row.set("CONVERSION_TIME", System.currentTimeMillis());
		row.set("DELETED_TIME", new Long(-1));

		// The id is drawn per resource space; updateEncryptionKey later updates the UniqueKeys row
		// that has a matching UNIQUE_KEY_ID.
		Long ukId = StoreUtil.getUniqueKeyId(userInfo.getResourceSpace());
		row.set("UNIQUE_KEY_ID", ukId);

		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(userInfo.getResourceSpace());
		DataObject dataObject = persistence.constructDataObject();
		dataObject.addRow(row);
		persistence.add(dataObject);

		// The result is the row as held in the data object after add, turned into a
		// column-to-value map.
		Row imageConversionRow = dataObject.getFirstRow("ImageConversion");
		return QueryUtil.getRowAsMap(imageConversionRow);
	}

	@Override
	public Map<String, Object> getConvertedImageInfo(UserInfo userInfo, Long parentImageId, String extn) throws Exception {
		// Matches on both parent id and extension, so records for other extensions of the same
		// parent are not returned.
		Criteria criteria = new Criteria(Column.getColumn("ImageConversion", "PARENT_IMAGE_ID"), parentImageId, QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(Column.getColumn("ImageConversion", "IMAGE_EXTENSION"), extn, QueryConstants.EQUAL));
		return QueryUtil.getRowAsMap("ImageConversion", criteria, userInfo.getResourceSpace());
	}

	@Override
	public boolean isImageConversionNeeded(Map imageConversionInfo) {
		// Missing keys give null here. Because the isEmpty check comes first in the condition
		// below, an empty map returns false before retry or status is unboxed.
		Integer status = (Integer) imageConversionInfo.get("STATUS");
		Integer retry = (Integer) imageConversionInfo.get("RETRIED");
		// a failed conversion is retried at most 3 times
		if (!imageConversionInfo.isEmpty() && retry < 3 && status == ImageProcessingConstants.FAILED) {
			logger.log(Level.INFO, "Previous IMAGECONVERSION Process was failed for this ParentImageId : {0}, Extension : {1}, Retry Count : {2}", new String[] {
					String.valueOf(imageConversionInfo.get("PARENT_IMAGE_ID")), String.valueOf(imageConversionInfo.get("IMAGE_EXTENSION")), String.valueOf(retry) });
			// Example: STATUS 3 (FAILED) with RETRIED 2 returns true; RETRIED 3, or any status
			// other than FAILED, returns false.
			return true;
		}
		return false;
	}

	@Override
	public boolean isConvertedImageAvailable(Map<String, Object> convertImageInfo) {
		boolean isConvertedImageAvailable = false;
		// Null or empty info returns false; otherwise only STATUS equal to SUCCESS (2) counts, so
		// STARTED or FAILED rows are not served.
		if (convertImageInfo != null && !convertImageInfo.isEmpty() && (Integer) convertImageInfo.get("STATUS") == ImageProcessingConstants.SUCCESS) {
			isConvertedImageAvailable = true;
		}
		return isConvertedImageAvailable;
	}

	@Override
	public void updateImageConversionStatus(UserInfo userInfo, Long parentImageId, String convertImageExtn, int status, boolean updateRetryCount) throws Exception {

		Criteria criteria = new Criteria(Column.getColumn("ImageConversion", "PARENT_IMAGE_ID"), parentImageId, QueryConstants.EQUAL);
		criteria = criteria.and(Column.getColumn("ImageConversion", "IMAGE_EXTENSION"), convertImageExtn, QueryConstants.EQUAL);

		Map values = new HashMap<String, Object>();
		values.put("STATUS", status);
		if (updateRetryCount) {
			// RETRIED is set to an ADD expression on its own column, so the database adds one to
			// the stored value (for example, 1 becomes 2) instead of the caller supplying a count.
			values.put("RETRIED", Column.createOperation(Operation.operationType.ADD, Column.getColumn("ImageConversion", "RETRIED"), new Integer(1)));
		}
		QueryUtil.update("ImageConversion", criteria, values, userInfo.getResourceSpace());
	}

	@Override
	public void updateImageConversionDetails(UserInfo userInfo, Long parentImageId, String convertImageExtn, String blockId, int convertImageStatus, String dfsSubPath)
			throws Exception {

		Criteria criteria = new Criteria(Column.getColumn("ImageConversion", "PARENT_IMAGE_ID"), parentImageId, QueryConstants.EQUAL);
		criteria = criteria.and(Column.getColumn("ImageConversion", "IMAGE_EXTENSION"), convertImageExtn, QueryConstants.EQUAL);

		Map values = new HashMap<String, Object>();
		values.put("STATUS", convertImageStatus);
		values.put("BLOCK_ID", blockId);
		values.put("DFS_SUB_PATH", dfsSubPath);
		// Records where the converted file was stored and when. It also increments RETRIED by one
		// in the database every time, as updateImageConversionStatus does when asked.
		values.put("CONVERSION_TIME", System.currentTimeMillis());
		values.put("RETRIED", Column.createOperation(Operation.operationType.ADD, Column.getColumn("ImageConversion", "RETRIED"), new Integer(1)));
		QueryUtil.update("ImageConversion", criteria, values, userInfo.getResourceSpace());
	}

	@Override
	public void updateEncryptionKey(UserInfo userInfo, Long convertedImageId, String encryptionKey) throws Exception {
		try {
			// Finds the unique-key row tied to the converted image through CONVERTED_IMAGE_ID. If
			// there is no row, the method logs and returns without writing.
			Row row = StoreUtil.getUniqueKeyData(userInfo, convertedImageId, "ImageConversion", "CONVERTED_IMAGE_ID");
			if (null == row) {
				logger.log(Level.SEVERE, "There is no unique key row for convertedImageId {0} in space {1} ", new String[] { convertedImageId.toString(), userInfo.getResourceSpace() });
				return;
			}

			Long uniqueKeyId = (Long) row.get("UNIQUE_KEY_ID");
			String oldEncryptionKey = (String) row.get("ENCRYPTION_KEY_ID");
			// An unchanged key skips the write. A different existing key is logged as severe but
			// is still overwritten below, and a null old key is filled in.
			if (null != oldEncryptionKey && oldEncryptionKey.equals(encryptionKey)) {
				logger.log(Level.FINE, " Same EncryptionKey. Not necessary to update the DB.");
				return;
			}
			if (null != oldEncryptionKey) {
				logger.log(Level.SEVERE, " Encryption key is changed.That SHOULD NOT be happen. old_encryption_key {0} new EncryptionKey {1} ",
						new String[] { oldEncryptionKey, encryptionKey });
			}

			Persistence persistence = GraphicsPersistence.getInstance().getPersistence(userInfo.getResourceSpace());
			UpdateQueryImpl query = new UpdateQueryImpl("UniqueKeys");

			Criteria cri = new Criteria(Column.getColumn("UniqueKeys", "UNIQUE_KEY_ID"), uniqueKeyId, QueryConstants.EQUAL);

			query.setUpdateColumn("ENCRYPTION_KEY_ID", encryptionKey);
			query.setCriteria(cri);
			// The update targets the UniqueKeys table by UNIQUE_KEY_ID, not the ImageConversion
			// row itself.
			persistence.update(query);
		} catch (DataAccessException dae) {
			logger.log(Level.SEVERE, "DataAccessException updating encryption status imageid : {0}, encryptionKey : {1} and Exception :{2}", new String[] {
					String.valueOf(convertedImageId), String.valueOf(encryptionKey), IOUtil.getExceptionAsString(dae) });
			throw dae;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception updating encryption status imageid : {0}, encryptionKey : {1} and Exception :{2}", new String[] {
					String.valueOf(convertedImageId), String.valueOf(encryptionKey), IOUtil.getExceptionAsString(e) });
			throw e;
		}
	}
}
