/*
 * Base for stores that load, once per instance, the database rows that describe a set of resources
 * and index them as file infos by resource id. init maps the store type to its table, id column
 * and store table. It then fetches the rows either from the SAS cache, refilled from the database
 * when the cached copy fails validation, or straight from the database, and converts them into the
 * map. Subclasses finish each file info through one hook and choose which entry answers
 * getFileInfo through another. The map stays null until init has run.
 */
package com.zoho.graphics.common.store;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.conf.Configuration;
import com.zoho.graphics.common.auth.StoreCacheValidation;
import com.zoho.graphics.common.cache.api.SASCacheAPI;
import com.zoho.graphics.common.db.util.QueryUtil;
import com.zoho.graphics.common.lookup.CommonAPILookUp;
import com.zoho.graphics.common.store.dfs.CommonDFSStore;
import com.zoho.graphics.common.vo.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Common base for implementations of the store interface.
 */
public abstract class AbstractStore implements Store {

	static Logger logger = Logger.getLogger(AbstractStore.class.getName());
	/**
	 * Extension used when getFileInfo gets none: zip for the version store and jpg for the images
	 * store; any other store type gets null.
	 */
	public static Map<Integer,String> defaultFileExtns = new HashMap<Integer, String>();

	static {
		Map<Integer, String> fileExtns = new HashMap<Integer, String>();

		fileExtns.put(StoreUtil.VERSION_STORE, "zip");

		fileExtns.put(StoreUtil.IMAGES_STORE, "jpg");

		defaultFileExtns = Collections.unmodifiableMap(fileExtns);
	}

	protected UserInfo ownerInfo;
	protected Long docId;
	protected String tableName;
	protected String columnName;
	protected int storeType;
	protected String storeTable;
	protected boolean hasFileSize;
	public static String serviceName = null;
	public static String earOAuthRefreshToken = null;

	public void init(UserInfo ownerInfo, Long[] resourceIds, int storeType) throws Exception
	{
		init(ownerInfo, null, resourceIds, storeType);
	}

	public void init(UserInfo ownerInfo, Long docId, Long[] resourceIds, int storeType) throws Exception
	{
		// Later calls are ignored even with different arguments, so one instance serves one owner,
		// document and id set. The flag is set only at the end, so an init that throws can be
		// retried.
		if (initialized)
		{
			return;
		}
		this.ownerInfo = ownerInfo;
		this.docId = docId;
		this.resourceIds = resourceIds;
		this.storeType = storeType;

		// Store type number to name to StoreType description; the table and column fields set here
		// must be in place before loading and converting, which both read them.
		String storeTypeName = StoreUtil.storeTypes.get(this.storeType);
		StoreDataUtil.StoreType storeTypeObj = StoreDataUtil.getStoreType(storeTypeName);
		tableName = storeTypeObj.getTableName();
		columnName = storeTypeObj.getColumnName();
		storeTable = storeTypeObj.getStoreTable();
		hasFileSize = storeTypeObj.getHasFileSize();
		if(StoreCacheUtil.isStoreCacheEnabled(storeTable))
		{
			data = getCacheResourceInfo();
		}
		else
		{
			data = getResourceInfo();
		}
		writePlainFile = Configuration.getBoolean("PLAIN_FILE_WRITE_ENABLED");
		readPlainFile = Configuration.getBoolean("PLAIN_FILE_READ_ENABLED");
		map = convertToFileInfo(data);
		initialized = true;
	}

	protected DataObject getResourceInfo() throws Exception
	{
		return StoreUtil.getStoreDataObject(ownerInfo, docId, resourceIds, tableName, columnName, storeTable);
	}

	protected DataObject getCacheResourceInfo() throws Exception
	{
		DataObject cacheDataObject = StoreCacheUtil.getStoreDataObject(ownerInfo, docId, resourceIds, tableName, columnName, storeTable);
		// When the cached rows fail validation, the same store query is run against the owner's
		// resource space, and the result is put back into the SAS cache under the table's
		// persistence name before it is returned.
		if(!StoreCacheValidation.isValid(docId, resourceIds, tableName, storeTable, columnName, cacheDataObject))
		{
		    SelectQuery query = StoreUtil.getStoreQuery(docId, resourceIds, tableName, columnName, storeTable);
			logger.log(Level.INFO, "INVALID_CACHE_DATA. DBSpace : {0}, Query : {1}",new Object[] {ownerInfo.getResourceSpace(), query.toString()});
			DataObject dataObject = QueryUtil.getDataObject(query, ownerInfo.getResourceSpace());
            CommonAPILookUp commonAPILookUp = CommonAPILookUp.getInstance();
            SASCacheAPI sasCacheAPI = commonAPILookUp.getSASCacheAPI(ownerInfo.getResourceSpace());
            String storeCachePersistence = StoreCacheUtil.getStoreCachePersistence(storeTable);
            sasCacheAPI.put(storeCachePersistence, query, dataObject);
			// Records whether the rows came from the cache or were just reloaded from the
			// database.
			isDataFromCache = false;
			return dataObject;
		}
		isDataFromCache = true;
		return cacheDataObject;
	}

	/**
	 * These flags are only set and read through their accessors; this class does not use them
	 * itself.
	 */
	private boolean cache = false;

	protected void setCache(boolean cache) {
		this.cache = cache;
	}

	protected boolean isCache() {
		return cache;
	}

	private boolean backUp = false;

	protected void setBackUp(boolean isBackUp) {
		backUp = isBackUp;
	}

	protected boolean isBackUp() {
		return backUp;
	}

	/*
	 * These data can be retrieved from one table Like for Image which has Resource Id and column Image or for content it is ordered Content Files from Grid_Contents table
	 * We need to save the list here so we don't have to go to database again and again to get it.
	 * 
	 */

	protected DataObject data = null;
	protected boolean useGzip = false;
	protected boolean writePlainFile = false;
	protected boolean readPlainFile = false;
	protected boolean initialized = false;
	protected Long[] resourceIds;
	protected boolean isDataFromCache = false;
	
	/*
	 * resourceId to the list of files like contents will have an array of files.
	 * 
	 * */
	protected HashMap<Long, List<GraphicsFileInfo>> map = null;

	private boolean backUpWrite = false;

	protected void setBackUpWrite(boolean backUpWrite) {
		this.backUpWrite = backUpWrite;
	}

	protected boolean isBackUpWriteEnabled() {
		return backUpWrite;
	}

	public Map copyImage(String srcOwnerId, Long srcDocId, Long srcResourceId, String srcBlockId, String srcPath,
			int srcEncryptionStatus, String parentDfsResourceId, String ownerId, Long docId, String filePath,
			int destEncryptionStatus, String destUniqueKey, Long destResourceId) throws Exception {
		// Returns an empty map by default; the signature matches ImagesStore.copyImage, so a
		// subclass implementing that interface inherits this result unless it overrides it.
		return new HashMap();
	}

	protected HashMap<Long, List<GraphicsFileInfo>> convertToFileInfo(DataObject data) throws Exception
	{
		HashMap<Long, List<GraphicsFileInfo>> fileInfos = new HashMap<Long, List<GraphicsFileInfo>>();
		// For each main-table row, resId comes from the id column, and the row's UNIQUE_KEY_ID
		// selects its UniqueKeys row, which gives the key and encryption status.
		Iterator<Row> iter = data.getRows(tableName);
		while (iter.hasNext())
		{
			Row rw = iter.next();
			Long resId = (Long) rw.get(columnName);
			Long uniqueKeyId = (Long) rw.get("UNIQUE_KEY_ID");
			Iterator<Row> iterForStore = null;
			// When files live in a separate store table, the file rows are the store-table rows
			// with the same id; when both names are equal, the main row itself is the file row.
			if (!storeTable.equalsIgnoreCase(tableName))
			{
				Criteria criteria = new Criteria(Column.getColumn(storeTable, columnName), resId, QueryConstants.EQUAL);
				iterForStore = data.getRows(storeTable, criteria);
			}
			Criteria uniqueKeyCriteria = new Criteria(Column.getColumn("UniqueKeys", "UNIQUE_KEY_ID"), uniqueKeyId, QueryConstants.EQUAL);
			Row uniqueKeyRow = data.getRow("UniqueKeys", uniqueKeyCriteria);
			// Resources with no UniqueKeys row are left out of the map, so getFileInfo returns
			// null for them. A resource id that appears twice keeps only the later list.
			if (uniqueKeyRow != null) {
				String uKey = (String) uniqueKeyRow.get("UNIQUE_KEY");
				int encryptedStatus = (Integer) uniqueKeyRow.get("ENCRYPTION_STATUS");
				List<GraphicsFileInfo> list = convertToFileInfo(rw, iterForStore, uKey, encryptedStatus);
				fileInfos.put(resId, list);
			}
		}
		return fileInfos;
	}

	/**
	 * A null iterator gives a one-entry list built from the main row. Otherwise there is one entry
	 * per store-table row, and the list is empty when none matched. Example: an id with three
	 * store rows yields three entries that all share the same key and encryption status.
	 */
	private List<GraphicsFileInfo> convertToFileInfo(Row rw, Iterator<Row> iter, String uKey, int encryptedStatus) throws Exception
	{
		List<GraphicsFileInfo> list = new ArrayList<GraphicsFileInfo>();
		if (iter == null)
		{
			list.add(convertToFileInfo(rw, uKey, encryptedStatus));
			return list;
		}
		while (iter.hasNext()) {
			Row iterRow = iter.next();
			GraphicsFileInfo info = convertToFileInfo(iterRow, uKey, encryptedStatus);
			list.add(info);
		}
		return list;
	}

	protected GraphicsFileInfo convertToFileInfo(Row rw, String uKey, int encryptedStatus) throws Exception {

		GraphicsFileInfo info = new GraphicsFileInfo();
		// Uses the row's own table, not the tableName field, because the row may come from the
		// store table.
		String tableName = rw.getTableName();
		Long resourceId = (Long) rw.get(columnName);
		// Table metadata decides whether FILE_TYPE and FILE_EXTN are read from the row. Without a
		// FILE_EXTN column the DFS store works out the extension, and a null answer leaves it
		// unset.
		ColumnDefinition columnDefinition = MetaDataUtil.getTableDefinitionByName(tableName).getColumnDefinitionByName("FILE_TYPE");
		if (columnDefinition != null)
		{
			String fileType = (String) rw.get("FILE_TYPE");
			info.setFileType(fileType);
		}

		columnDefinition = MetaDataUtil.getTableDefinitionByName(tableName).getColumnDefinitionByName("FILE_EXTN");
		if (columnDefinition != null)
		{
			String fileExtn = (String) rw.get("FILE_EXTN");
			info.setFileExtn(fileExtn);
		} else
		{
			/* getting extension from dfs file */
			CommonDFSStore commonDFSStore = StoreLookUp.getDFSStore();
			String extn = commonDFSStore.getExtn(tableName, rw);
			if (extn != null)
			{
				info.setFileExtn(extn);
			}
		}

		info.setResourceId(resourceId);
		info.setUniqueKey(uKey);
		return convertToFileInfo(rw, encryptedStatus, info);
	}

	protected abstract GraphicsFileInfo convertToFileInfo(Row rw, int encryptedStatus, GraphicsFileInfo fileInfo) throws Exception;

	protected abstract GraphicsFileInfo getFileInfo(GraphicsFileInfo info, String fileType, String fileExtn) throws Exception;

	@Override
	public GraphicsFileInfo getFileInfo(Long resourceId, String fileType, String fileExtn) throws Exception {

		// Example: with no extension given, an images store looks for jpg.
		if(fileExtn == null) {
			fileExtn = defaultFileExtns.get(storeType);
		}
		if (map == null) {
			return null;
		}
		List<GraphicsFileInfo> list = map.get(resourceId);
		if (list == null) {
			return null;
		}
		// The first entry the subclass hook accepts wins, so list order decides between several
		// matches. Null covers an uninitialised store, an unknown id and no match.
		for (GraphicsFileInfo fileInfo : list) {
			GraphicsFileInfo file = getFileInfo(fileInfo, fileType, fileExtn);
			if (file != null) {
				return file;
			}
		}
		return null;
	}
}
