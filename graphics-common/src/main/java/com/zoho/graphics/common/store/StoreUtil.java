/*
 * Maps store type codes to store names and builds the database criteria, queries and rows that
 * record where each resource's file lives in the distributed file store. Reads go through
 * getStoreQuery and getStoreDataObject, which join the resource table, its store table and
 * UniqueKeys. Writes go through addOrUpdateBlockId, which picks between a size-only refresh, the
 * ProjectMapping path, an insert or an update. Paths are built from an optional partition folder,
 * the shared dfsServicePath prefix, a unique key, file type and extension, and getSubPath and
 * getFileType parse them back. Unique keys are random UUIDs inserted into UniqueKeys with retries,
 * and writes that move a file to another block or DFS resource, as well as the per-resource
 * deletes, invalidate the store table's cache for the space.
 */
package com.zoho.graphics.common.store;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.zoho.components.server.util.IOUtil;
import com.zoho.conf.Configuration;
import com.zoho.graphics.common.db.api.GraphicsPersistence;
import com.zoho.graphics.common.db.util.QueryUtil;
import com.zoho.graphics.common.store.dfs.CommonDFSStore;
import com.zoho.graphics.common.store.dfs.DFSFileInfo;
import com.zoho.graphics.common.util.ConfigurationUtil;
import com.zoho.graphics.common.vo.UserInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Deprecation warnings are silenced for the whole class, which covers calls such as the boxing
 * Integer constructors in the store-name table below.
 */
@SuppressWarnings("deprecation")
public class StoreUtil {

	static Logger logger = Logger.getLogger(StoreUtil.class.getName());

	/**
	 * Numeric store type codes; each constant here is a key in storeTypes, which maps it to the
	 * store's name.
	 */
	public static final int DOCUMENTS_STORE = 1;
	public static final int SLIDES_STORE = 2;
	public static final int MASTERSLIDE_STORE = 3;
	public static final int VERSION_STORE = 4;
	public static final int IMAGES_STORE = 5;
	public static final int IMPORT_STORE = 6;
	public static final int CLIPBOARD_STORE = 7;
	public static final int USERDATA_STORE = 8;
	public static final int MINORVERSION_STORE = 9;
	public static final int CUSTOMFILES_STORE = 10;
	public static final int VIDEOS_STORE = 11;
	public static final int SHOWCAST_STORE = 12;
	public static final int PARTIAL_VIDEOS_STORE = 13;
	public static final int RESIZED_IMAGES_STORE = 14;
	public static final int NO_CACHE_DOCUMENT_STORE = 15;
	public static final int NO_CACHE_SLIDES_STORE = 16;
	public static final int NO_CACHE_MASTERSLIDE_STORE = 17;
	public static final int SLIDEDOCUMENTS_STORE = 19;
	public static final int MEDIAFILE_STORE = 20;
	public static final int PNG_CONVERSION_STORE = 21;
	public static final int FONTDOCUMENTS_STORE = 22;
	public static final int FONTFILES_STORE = 23;
	public static final int BROADCASTCOMMENT_STORE = 24;
	public static final int CONVERTED_IMAGE_STORE = 25;
	public static final int NOTIFICATIONS_STORE = 26;
	public static final int RESOURCE_VERSION_STORE = 27;
	public static final int FILES_STORE = 28;
	public static final int BROADCAST_STORE = 29;
	public static final int SLIDE_META_STORE = 30;

	public static final int FILE_ALREADY_EXISTS_ERROR = 101;

	/**
	 * Read-only after class load: the static block fills a local map and publishes it wrapped with
	 * Collections.unmodifiableMap, so a put on storeTypes throws UnsupportedOperationException.
	 */
	public static Map<Integer, String> storeTypes = new HashMap<Integer, String>();

	static {
		Map<Integer, String> _storeTypes = new HashMap<Integer, String>();
		_storeTypes.put(new Integer(DOCUMENTS_STORE), "documentstore");
		_storeTypes.put(new Integer(SLIDES_STORE), "slidestore");
		_storeTypes.put(new Integer(MASTERSLIDE_STORE), "masterslidestore");
		_storeTypes.put(new Integer(VERSION_STORE), "versionstore");
		_storeTypes.put(new Integer(IMAGES_STORE), "imagestore");
		_storeTypes.put(new Integer(IMPORT_STORE), "importstore");
		_storeTypes.put(new Integer(CLIPBOARD_STORE), "clipboardstore");
		_storeTypes.put(new Integer(USERDATA_STORE), "userdatastore");
		_storeTypes.put(new Integer(MINORVERSION_STORE), "minorversionstore");
		_storeTypes.put(new Integer(CUSTOMFILES_STORE), "customfilesstore");
		_storeTypes.put(new Integer(VIDEOS_STORE), "videosstore");
		_storeTypes.put(new Integer(SHOWCAST_STORE), "showcaststore");
		_storeTypes.put(new Integer(PARTIAL_VIDEOS_STORE), "partialvideosstore");
		_storeTypes.put(new Integer(RESIZED_IMAGES_STORE), "imageresizestore");
		_storeTypes.put(new Integer(NO_CACHE_DOCUMENT_STORE), "defaultdocumentstore");
		_storeTypes.put(new Integer(SLIDEDOCUMENTS_STORE), "slidedocumentstore");
		_storeTypes.put(new Integer(NO_CACHE_SLIDES_STORE), "defaultslidestore");
		_storeTypes.put(new Integer(NO_CACHE_MASTERSLIDE_STORE), "defaultmasterslidestore");
		_storeTypes.put(new Integer(MEDIAFILE_STORE), "mediafilestore");
		_storeTypes.put(new Integer(PNG_CONVERSION_STORE), "pngconversionstore");
		_storeTypes.put(new Integer(FONTDOCUMENTS_STORE), "fontdocumentstore");
		_storeTypes.put(new Integer(FONTFILES_STORE), "fontfilesstore");
		_storeTypes.put(new Integer(BROADCASTCOMMENT_STORE), "broadcastcommentsstore");
		_storeTypes.put(new Integer(CONVERTED_IMAGE_STORE), "imageconversionstore");
		_storeTypes.put(new Integer(NOTIFICATIONS_STORE), "notificationsstore");
		_storeTypes.put(new Integer(RESOURCE_VERSION_STORE), "resourceversionstore");
		_storeTypes.put(new Integer(FILES_STORE), "filesstore");
		_storeTypes.put(new Integer(BROADCAST_STORE), "broadcaststore");
		// Autoboxing gives the same key as the explicit Integer constructors above, since Integer
		// keys compare by value.
		_storeTypes.put(SLIDE_META_STORE, "slidemetastore");
		storeTypes = Collections.unmodifiableMap(_storeTypes);
	}

	/**
	 * Extension value meaning the path gets no extension; constructPath appends '.' and the
	 * extension only when fileExtn is non-null and differs from this value.
	 */
	private static final String NO_EXTN = "none";
	/**
	 * Prefix written before every unique key in constructPath; the static block below replaces the
	 * default once, at class load, when the DFS_ServicePath property is set.
	 */
	public static String dfsServicePath = "show";

	static {
		String dfsPathStr = ConfigurationUtil.getProperty("DFS_ServicePath");
		if (dfsPathStr != null) {
			dfsServicePath = dfsPathStr;
		}
	}

	/**
	 * Returns a DOCUMENT_ID equality filter for tableName, or null when the table defines no
	 * DOCUMENT_ID column, in which case getStoreQuery filters by resource ids alone.
	 */
	public static Criteria getStoreDocCritria(Long docId, String tableName) throws Exception {
		ColumnDefinition col = MetaDataUtil.getTableDefinitionByName(tableName).getColumnDefinitionByName("DOCUMENT_ID");
		if (col != null) {
			Criteria cri = new Criteria(Column.getColumn(tableName, "DOCUMENT_ID"), docId, QueryConstants.EQUAL);
			return cri;
		}
		return null;
	}

	/**
	 * Builds the filter that picks store rows: the id column must equal resourceId, and FILE_TYPE
	 * and FILE_EXTN are ANDed in only when the table defines that column and the argument is
	 * non-null. With null fileType and fileExtn the filter matches every row of the resource,
	 * which is how delete without file info removes all of a resource's files.
	 */
	public static Criteria getStoreCriteria(Long resourceId, String fileType, String fileExtn, String storeTable, String columnName) throws Exception {
		Criteria cri = new Criteria(Column.getColumn(storeTable, columnName), resourceId, QueryConstants.EQUAL);
		ColumnDefinition col = MetaDataUtil.getTableDefinitionByName(storeTable).getColumnDefinitionByName("FILE_TYPE");
		if (col != null && fileType != null) {
			cri = cri.and(new Criteria(Column.getColumn(storeTable, "FILE_TYPE"), fileType, QueryConstants.EQUAL));
		}
		col = MetaDataUtil.getTableDefinitionByName(storeTable).getColumnDefinitionByName("FILE_EXTN");
		if (col != null && fileExtn != null) {
			cri = cri.and(new Criteria(Column.getColumn(storeTable, "FILE_EXTN"), fileExtn, QueryConstants.EQUAL));
		}

		return cri;
	}

	/**
	 * Matches every row whose columnName value is one of resourceIds through a single IN filter;
	 * used by the bulk delete.
	 */
	public static Criteria getStoreCriteria(List<Long> resourceIds, String storeTable, String columnName) {
		return new Criteria(Column.getColumn(storeTable, columnName), resourceIds.toArray(), QueryConstants.IN);
	}

	/**
	 * Stricter form of getStoreCriteria: it throws when the table has no FILE_TYPE column or when
	 * fileType is null, so the result never filters on the resource id alone. FILE_EXTN stays
	 * optional as before.
	 */
	public static Criteria getStoreCriteriaWithFileType(Long resourceId, String fileType, String fileExtn, String storeTable, String columnName) throws Exception {
		Criteria cri = new Criteria(Column.getColumn(storeTable, columnName), resourceId, QueryConstants.EQUAL);
		ColumnDefinition col = MetaDataUtil.getTableDefinitionByName(storeTable).getColumnDefinitionByName("FILE_TYPE");
		if (col != null && fileType != null) {
			cri = cri.and(new Criteria(Column.getColumn(storeTable, "FILE_TYPE"), fileType, QueryConstants.EQUAL));
		} else {
			throw new Exception("Could not find FILE_TYPE column definition");
		}
		col = MetaDataUtil.getTableDefinitionByName(storeTable).getColumnDefinitionByName("FILE_EXTN");
		if (col != null && fileExtn != null) {
			cri = cri.and(new Criteria(Column.getColumn(storeTable, "FILE_EXTN"), fileExtn, QueryConstants.EQUAL));
		}
		return cri;
	}

	/**
	 * Builds a select over the resource table joined with its store table and UniqueKeys.
	 * tableNames and isLeftJoins are parallel: the first table is the base and later ones are left
	 * joins, so resources lacking a store row or unique key still come back. When the resource
	 * table is itself the store table it is listed once.
	 */
	public static SelectQuery getStoreQuery(Long docId, Long[] resourceIds, String tableName, String columnName, String storeTable) throws Exception {

		List tableNames = null;
		boolean[] isLeftJoins = null;
		if (tableName.equalsIgnoreCase(storeTable)) {
			tableNames = Arrays.asList(new String[] { tableName, "UniqueKeys" });
			isLeftJoins = new boolean[] { false, true };
		} else {
			tableNames = Arrays.asList(new String[] { tableName, storeTable, "UniqueKeys" });
			isLeftJoins = new boolean[] { false, true, true };
		}
		Criteria cri = null;
		// The document filter comes first and the resource id IN filter is ANDed onto it; the IN
		// filter stands alone when docId is null or the table lacks DOCUMENT_ID. With neither, cri
		// stays null and no filter is passed to QueryConstructor.
		if (docId != null) {
			cri = getStoreDocCritria(docId, tableName);
		}
		if (resourceIds != null) {
			if (cri != null) {
				cri = cri.and(new Criteria(Column.getColumn(tableName, columnName), resourceIds, QueryConstants.IN));
			} else {
				cri = new Criteria(Column.getColumn(tableName, columnName), resourceIds, QueryConstants.IN);
			}
		}
		logger.log(Level.FINE, "GetStoreQuery TableName : {0}, Criteria : {1}", new Object[] { tableNames, cri });

		return QueryConstructor.get(tableNames, isLeftJoins, cri);

	}

	/**
	 * Wraps a single resource id in a one-element array; a null id stays null, so the query
	 * applies no resource filter.
	 */
	public static DataObject getStoreDataObject(UserInfo ownerInfo, Long docId, Long resourceId, String tableName, String columnName, String storeTable) throws Exception {
		return getStoreDataObject(ownerInfo, docId, resourceId == null ? null : new Long[] { resourceId }, tableName, columnName, storeTable);
	}

	public static DataObject getStoreDataObject(UserInfo ownerInfo, Long docId, Long[] resourceIds, String tableName, String columnName, String storeTable) throws Exception {
		SelectQuery query = getStoreQuery(docId, resourceIds, tableName, columnName, storeTable);
		// The query runs in the owner's resource space, so each space reads its own rows.
		return QueryUtil.getDataObject(query, ownerInfo.getResourceSpace());
	}

	/**
	 * Records where a resource's file now lives. Branches, in order: unchanged block id and DFS
	 * resource id (ignoring case) with delTime -1 only refresh size and modified time without a
	 * cache drop; ProjectMapping writes go through handleProjectMapping until
	 * PM_META_DB_MIGRATION_COMPLETED is true; no previous block id with a separate store table
	 * inserts a row; anything else updates the matching row.
	 */
	public static void addOrUpdateBlockId(UserInfo userInfo, String blockId, String existingBlockId, Long resourceId, String fileType, String fileExtn, String tableName, String storeTable, String columnName,
			Long delTime, boolean hasFileSize, Long encryptedFileSize, String oldDfsResourceId, String dfsResourceId, String subPath) throws Exception {
		// resourceId and userInfo must be non-null: both are dereferenced for this log before any
		// branch runs.
		logger.log(Level.INFO,
				"AddOrUpdate BlockId called for ResourceId : {0}, Table Name : {1}, StoreTableName: {2}, HasFileSize : {3}, Size {4}, BlockId : {5}, ExistingBlockId : {6}, FileType : {7}, FileExtn : {8}, ResourceSpace : {9}, oldDfsResourceId : {10}, DfsResourceId : {11}, subPath : {12}",
				new Object[] { resourceId.toString(), tableName, storeTable, hasFileSize, encryptedFileSize, blockId, existingBlockId, fileType, fileExtn, userInfo.getResourceSpace(), oldDfsResourceId, dfsResourceId,
						subPath });

		// existing value is same as new value. Not necessary to write again.
		if (existingBlockId != null && existingBlockId.equalsIgnoreCase(blockId) && oldDfsResourceId != null && oldDfsResourceId.equalsIgnoreCase(dfsResourceId) && delTime != null && delTime == -1) {
			// Reached only when delTime is exactly -1 (the null check guards the unboxing) and
			// both ids match; the location is unchanged, so the map holds just
			// ENCRYPTED_FILE_SIZE, when hasFileSize and the column exists, and
			// FILE_LAST_MODIFIED_TIME.
			Map<String, Object> map = new HashMap<>();
			if (hasFileSize) {
				ColumnDefinition col = MetaDataUtil.getTableDefinitionByName(storeTable).getColumnDefinitionByName("ENCRYPTED_FILE_SIZE");
				if (col != null) {
					logger.log(Level.INFO, "Data is written in the same block Id. Not necessary to update the BlockID. Going to update the size. ResourceId : {0}, Size : {1}",
							new Object[] { resourceId.toString(), encryptedFileSize.toString() });
					map.put("ENCRYPTED_FILE_SIZE", encryptedFileSize);
				}
			}
			ColumnDefinition col = MetaDataUtil.getTableDefinitionByName(storeTable).getColumnDefinitionByName("FILE_LAST_MODIFIED_TIME");
			if (col != null) {
				map.put("FILE_LAST_MODIFIED_TIME", System.currentTimeMillis());
			}
			Criteria cri = getStoreCriteria(resourceId, fileType, fileExtn, storeTable, columnName);
			QueryUtil.update(storeTable, cri, map, userInfo.getResourceSpace());
		} else if (storeTable.equals("ProjectMapping") && !Configuration.getBoolean("PM_META_DB_MIGRATION_COMPLETED")) {
			// Taken only for the ProjectMapping table while the migration flag is false; once it
			// is true, ProjectMapping writes fall through to the generic insert or update
			// branches.
			handleProjectMapping(userInfo.getResourceSpace(), storeTable, columnName, resourceId, fileType, fileExtn, blockId, hasFileSize, encryptedFileSize, delTime, existingBlockId, oldDfsResourceId, dfsResourceId,
					subPath);
		} else if (existingBlockId == null && !tableName.equalsIgnoreCase(storeTable)) {
			// Insert is chosen only when there was no previous block id and the store is a table
			// separate from the resource table; a resource table holding its own store columns is
			// always updated instead.
			addStoreTable(userInfo.getResourceSpace(), storeTable, columnName, resourceId, fileType, fileExtn, blockId, hasFileSize, encryptedFileSize, dfsResourceId, subPath);
		} else {
			// Covers an existing row whose block or DFS resource changed, a delTime other than -1,
			// and resource tables that double as store tables.
			updateStoreTable(userInfo.getResourceSpace(), storeTable, columnName, resourceId, fileType, fileExtn, blockId, hasFileSize, encryptedFileSize, delTime, existingBlockId, oldDfsResourceId, dfsResourceId,
					subPath);
		}
	}

	/**
	 * Used to update the store table record with the blockid and the dfs related
	 * details
	 */
	private static void updateStoreTable(String spaceId, String storeTable, String columnName, Long resourceId, String fileType, String fileExtn, String blockId, boolean hasFileSize, Long encryptedFileSize, Long delTime,
			String existingBlockId, String oldDfsResourceId, String dfsResourceId, String subPath) throws Exception {
		// The definition is looked up once and handed to updateColumnIfExists, which drops any
		// column the table lacks or whose value is null, so a null argument leaves that column's
		// stored value untouched rather than clearing it.
		TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(storeTable);

		UpdateQuery query = new UpdateQueryImpl(storeTable);
		Criteria cri = getStoreCriteria(resourceId, fileType, fileExtn, storeTable, columnName);

		updateColumnIfExists(query, "BLOCK_ID", blockId, tableDefinition);
		updateColumnIfExists(query, "DFS_SUB_PATH", subPath, tableDefinition);
		updateColumnIfExists(query, "DFS_RESOURCE_ID", dfsResourceId, tableDefinition);
		updateColumnIfExists(query, "DEL_TIME", delTime, tableDefinition);
		updateColumnIfExists(query, "FILE_LAST_MODIFIED_TIME", System.currentTimeMillis(), tableDefinition);
		if (hasFileSize) {
			updateColumnIfExists(query, "ENCRYPTED_FILE_SIZE", encryptedFileSize, tableDefinition);
		}

		// Every row matched by getStoreCriteria is updated; with null fileType and fileExtn that
		// is every row of the resource.
		QueryUtil.update(query, cri, spaceId);
		logger.log(Level.INFO, "Row updated in table {0} for resId - {1}, fileType - {2}", new String[] { storeTable, String.valueOf(resourceId), fileType });
		// The cache is dropped only when an old block id or DFS resource id was known and differs
		// from the new one ignoring case; a null old value never triggers it. Example: old block
		// 'b1' and new 'B1' with the same DFS id keep the cache, new 'b2' drops it for the whole
		// store table in this space.
		if ((existingBlockId != null && !existingBlockId.equalsIgnoreCase(blockId)) || (oldDfsResourceId != null && !oldDfsResourceId.equalsIgnoreCase(dfsResourceId))) {
			logger.log(Level.INFO,
					"DROP_CACHE. since data is written in the different blockId/dfsResourceId. dbSpace : {0} existingBlockId : {1} blockId : {2} storeTable : {3} columnName : {4} resourceId : {5} fileType : {6} fileExtn : {7}",
					new String[] { spaceId, existingBlockId, blockId, storeTable, columnName, String.valueOf(resourceId), fileType, fileExtn });
			StoreCacheUtil.invalidate(spaceId, storeTable);
		}
	}

	/**
	 * Inserts new row in the store table.
	 */
	private static void addStoreTable(String spaceId, String storeTable, String columnName, Long resourceId, String fileType, String fileExtn, String blockId, boolean hasFileSize, Long encryptedFileSize, String dfsResourceId,
			String subPath) throws Exception {
		// Delegates with no prefilled row, so the insert starts from an empty Row of storeTable.
		addStoreTable(null, spaceId, storeTable, columnName, resourceId, fileType, fileExtn, blockId, hasFileSize, encryptedFileSize, dfsResourceId, subPath);
	}

	/**
	 * Takes an optional prefilled row so callers can set columns this method does not handle, as
	 * handleProjectMapping does with PROJECT_ID and UNIQUE_KEY_ID, before the standard store
	 * columns are filled in.
	 */
	private static void addStoreTable(Row row, String spaceId, String storeTable, String columnName, Long resourceId, String fileType, String fileExtn, String blockId, boolean hasFileSize, Long encryptedFileSize,
			String dfsResourceId, String subPath) throws Exception {
		TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(storeTable);
		row = row == null ? new Row(storeTable) :  row;
		// Unlike the update path, null values are written here, except FILE_TYPE and FILE_EXTN,
		// which setColumnValueIfExists turns into empty strings.
		setColumnValueIfExists(row, columnName, resourceId, tableDefinition);
		setColumnValueIfExists(row, "BLOCK_ID", blockId, tableDefinition);
		setColumnValueIfExists(row, "DFS_SUB_PATH", subPath, tableDefinition);
		setColumnValueIfExists(row, "DFS_RESOURCE_ID", dfsResourceId, tableDefinition);
		setColumnValueIfExists(row, "FILE_EXTN", fileExtn, tableDefinition);
		setColumnValueIfExists(row, "FILE_TYPE", fileType, tableDefinition);
		setColumnValueIfExists(row, "FILE_LAST_MODIFIED_TIME", System.currentTimeMillis(), tableDefinition);
		setEncryptedFileSizeIfEnabled(row, hasFileSize, encryptedFileSize, tableDefinition);

		// The row is inserted into the given space; no cache invalidation follows an insert.
		QueryUtil.addNewRow(spaceId, row);
		logger.log(Level.INFO, "New row added in table {0} for resId - {1}, fileType - {2}", new String[] { storeTable, String.valueOf(resourceId), fileType });
	}

	/**
	 * Handles both insert & update for projectmapping table.
	 */
	private static void handleProjectMapping(String spaceId, String tableName, String columnName, Long resourceId, String fileType, String fileExtn, String blockId, boolean hasFileSize, Long encryptedFileSize,
			Long delTime, String existingBlockId, String oldDfsResourceId, String dfsResourceId, String subPath) throws Exception {

		logger.log(Level.INFO, "Add or update row called for Projectmapping table for resId - {0}, fileType - {1}, fileExtn - {2}", new String[] { String.valueOf(resourceId), fileType, fileExtn });
		// Loads every ProjectMapping row of the resource in one read; rows for this type and
		// extension are then picked from that in-memory DataObject.
		Criteria cri = new Criteria(Column.getColumn(tableName, columnName), resourceId, QueryConstants.EQUAL);
		DataObject dataObj = QueryUtil.getDataObject(tableName, cri, spaceId);
		Criteria criteria = getStoreCriteria(resourceId, fileType, fileExtn, tableName, columnName);
		Row row = dataObj.getRow(tableName, criteria);
		
		// A row for this type and extension exists, so it is updated through the shared update
		// path, including the cache drop when the location changed.
		if (row != null) {
			updateStoreTable(spaceId, tableName, columnName, resourceId, fileType, fileExtn, blockId, hasFileSize, encryptedFileSize, delTime, existingBlockId, oldDfsResourceId, dfsResourceId, subPath);
		} else {
			// New file types copy PROJECT_ID and UNIQUE_KEY_ID from the resource's base row, the
			// one with type 'projectmapping' and extension 'dat'; that row must already exist,
			// since its values are read without a null check.
			Criteria mappingCri = getStoreCriteria(resourceId, "projectmapping", "dat", tableName, columnName);
			Row projMappingRow = dataObj.getRow(tableName, mappingCri);
			Row newRow = new Row(tableName);
			newRow.set("PROJECT_ID", projMappingRow.get("PROJECT_ID"));
			newRow.set("UNIQUE_KEY_ID", projMappingRow.get("UNIQUE_KEY_ID"));
			addStoreTable(newRow, spaceId, tableName, columnName, resourceId, fileType, fileExtn, blockId, hasFileSize, encryptedFileSize, dfsResourceId, subPath);
		}

		// The same write is then mirrored into ProjectMappingDFSStore, updating its row when
		// present and inserting one otherwise, so both tables carry the same block id, DFS
		// resource id and sub path.
		criteria = getStoreCriteria(resourceId, fileType, fileExtn, "ProjectMappingDFSStore", columnName);
		Row row1 = QueryUtil.getRow("ProjectMappingDFSStore", criteria, spaceId);

		if (row1 != null) {
			updateStoreTable(spaceId, "ProjectMappingDFSStore", columnName, resourceId, fileType, fileExtn, blockId, hasFileSize, encryptedFileSize, delTime, existingBlockId, oldDfsResourceId, dfsResourceId,
					subPath);
		} else {
			addStoreTable(spaceId, "ProjectMappingDFSStore", columnName, resourceId, fileType, fileExtn, blockId, hasFileSize, encryptedFileSize, dfsResourceId, subPath);
		}
	}

	/**
	 * Builds, but does not save, a store row; persisting it is left to the caller, for instance
	 * through add. Columns are filled as addStoreTable fills them: columns missing from the table
	 * are skipped, null FILE_TYPE or FILE_EXTN become empty strings, and ENCRYPTED_FILE_SIZE is
	 * set only when hasFileSize.
	 */
	public static Row createStoreTableRow(UserInfo userInfo, String blockId, Long resourceId, String fileType, String fileExtn, String tableName, String storeTable, String columnName, boolean hasFileSize,
			Long encryptedFileSize, String dfsResourceId, String dfsSubPath) throws Exception {
		logger.log(Level.INFO,
				"Create Row method called for, BlockId called for ResourceId : {0}, Table Name : {1}, StoreTableName: {2}, HasFileSize : {3}, Size {4}, BlockId : {5}, FileType : {6}, FileExtn : {7}, ResourceSpace : {8}",
				new Object[] { resourceId.toString(), tableName, storeTable, hasFileSize, encryptedFileSize, blockId, fileType, fileExtn, userInfo.getResourceSpace() });
		TableDefinition tableDef = MetaDataUtil.getTableDefinitionByName(storeTable);
		Row rw = new Row(storeTable);
		setColumnValueIfExists(rw, columnName, resourceId, tableDef);
		setColumnValueIfExists(rw, "BLOCK_ID", blockId, tableDef);
		setColumnValueIfExists(rw, "DFS_RESOURCE_ID", dfsResourceId, tableDef);
		setColumnValueIfExists(rw, "DFS_SUB_PATH", dfsSubPath, tableDef);
		setColumnValueIfExists(rw, "FILE_LAST_MODIFIED_TIME", System.currentTimeMillis(), tableDef);
		setColumnValueIfExists(rw, "FILE_TYPE", fileType, tableDef);
		setColumnValueIfExists(rw, "FILE_EXTN", fileExtn, tableDef);
		setEncryptedFileSizeIfEnabled(rw, hasFileSize, encryptedFileSize, tableDef);
		return rw;
	}

	/**
	 * Tries to set the value in column, if the column exists in the tabledefinition
	 */
	private static void updateColumnIfExists(UpdateQuery query, String columnName, Object value, TableDefinition tableDefinition) {
		// The column must both exist in the table and have a non-null value; skipping nulls means
		// an update built here can never clear a column.
		ColumnDefinition col = tableDefinition.getColumnDefinitionByName(columnName);
		if (col != null && value != null) {
			query.setUpdateColumn(columnName, value);
		}
	}

	/**
	 * Tries to set the value in column, if the column exists in the tabledefinition
	 */
	private static void setColumnValueIfExists(Row row, String columnName, Object value, TableDefinition tableDefinition) {
		ColumnDefinition col = tableDefinition.getColumnDefinitionByName(columnName);
		if (col != null) {

			// Nulls for FILE_TYPE and FILE_EXTN are stored as empty strings; every other column
			// takes null as given.
			if(value == null && (columnName.equals("FILE_TYPE") || columnName.equals("FILE_EXTN"))) {
				value = "";
			}

			row.set(columnName, value);
		}
	}

	/**
	 * ENCRYPTED_FILE_SIZE is touched only when the caller says a size is supplied; with
	 * hasFileSize false the row's value for that column is left as it was.
	 */
	private static void setEncryptedFileSizeIfEnabled(Row row, boolean hasFileSize, Long encryptedFileSize, TableDefinition tableDefinition) {
		if (hasFileSize) {
			setColumnValueIfExists(row, "ENCRYPTED_FILE_SIZE", encryptedFileSize, tableDefinition);
		}
	}

	/**
	 * Builds the path from the file info's unique key, type, extension and sub path through the
	 * four-argument constructPath.
	 */
	public static String constructPath(DFSFileInfo fileInfo) {
		String uniqueKey = fileInfo.getUniqueKey();
		String fileType = fileInfo.getFileType();
		String fileExtn = fileInfo.getFileExtn();
		fileInfo.getDfsResourceId();
		String subPath = fileInfo.getSubPath();

		return constructPath(uniqueKey, fileType, fileExtn, subPath);
	}

	/**
	 * Path without a partition folder, so it starts directly with the service prefix.
	 */
	public static String constructPath(String uniqueKey, String fileType, String fileExtn) {
		return constructPath(uniqueKey, fileType, fileExtn, null);
	}

	public static String generateSubPath(String resourceSpace, Long resourceId) {
		return generateSubPath(resourceSpace, resourceId, false);
	}

	/**
	 * Returns a partition folder when forcePartion is set or the space uses the new DFS write
	 * flow, else null. The folder is the configured prefix plus resourceId modulo the partition
	 * count, both read on every call: with defaults 'Show_' and 20, resource 47 gives 'Show_7' and
	 * resource -47 gives 'Show_-7'. A count of 0 makes the modulo throw ArithmeticException.
	 */
	public static String generateSubPath(String resourceSpace, Long resourceId, boolean forcePartion) {
		int DFS_SUB_PATH_PARTITION_COUNT = Configuration.getInteger("DFS_SUB_PATH_PARTITION_COUNT", 20);
		String DFS_SUB_PATH_STR = Configuration.getString("DFS_SUB_PATH_STR", "Show_");
		logger.log(Level.FINE, "Generate SubPath called for ResourceId : {0}, ResourceSpace : {1}, ForcePartition : {2}, DFS_SUB_PATH : {3}, Count :{4}",
				new Object[] { resourceId, resourceSpace, forcePartion, DFS_SUB_PATH_STR, DFS_SUB_PATH_PARTITION_COUNT });

		if (forcePartion || isIsNewDfsWriteFlowEnabled(resourceSpace)) {
			StringBuffer subPath = new StringBuffer(DFS_SUB_PATH_STR);
			subPath.append(resourceId % DFS_SUB_PATH_PARTITION_COUNT);
			return subPath.toString();
		}
		return null;
	}

	/**
	 * True when the global flag is on or resourceSpace equals one entry of the comma-separated
	 * NEW_DFS_WRITE_FLOW_ENABLED_ORGS list; entries are not trimmed, so the list 'a, b' matches
	 * 'a' and ' b' but not 'b'.
	 */
	public static boolean isIsNewDfsWriteFlowEnabled(String resourceSpace) {
		boolean IS_NEW_DFS_WRITE_FLOW_ENABLED = Configuration.getBoolean("IS_NEW_DFS_WRITE_FLOW_ENABLED", "false");
		String NEW_DFS_WRITE_FLOW_ENABLED_ORGS = Configuration.getString("NEW_DFS_WRITE_FLOW_ENABLED_ORGS", "");
		logger.log(Level.FINE, " IS_NEW_DFS_WRITE_FLOW_ENABLED : {0}, NEW_DFS_WRITE_FLOW_ENABLED_ORGS : {1}, ResourceSpace : {2}",
				new Object[] { IS_NEW_DFS_WRITE_FLOW_ENABLED, NEW_DFS_WRITE_FLOW_ENABLED_ORGS, resourceSpace });

		if (IS_NEW_DFS_WRITE_FLOW_ENABLED || Arrays.asList(NEW_DFS_WRITE_FLOW_ENABLED_ORGS.split(",")).contains(resourceSpace)) {
			return true;
		}
		return false;
	}

	/**
	 * Layout is [subPath/]prefix_uniqueKey[_fileType][.fileExtn]. Example: sub path 'Show_7',
	 * prefix 'show', key 'k1', type 'thumb', extension 'png' give 'Show_7/show_k1_thumb.png'; a
	 * null type with extension 'none' gives 'show_k1'. The type is skipped when null or empty, the
	 * extension when null or equal to NO_EXTN.
	 */
	public static String constructPath(String uniqueKey, String fileType, String fileExtn, String subPath) {
		StringBuffer stBuf = new StringBuffer();
		if (subPath != null && !subPath.isEmpty()) {
			stBuf.append(subPath);
			stBuf.append("/");
		}
		stBuf.append(dfsServicePath + "_");
		stBuf.append(uniqueKey);
		if (fileType != null && !fileType.equalsIgnoreCase("")) { // No I18N
			stBuf.append("_");
			stBuf.append(fileType);
		}
		// Both return points yield the same string; only the branch with an extension logs the
		// result.
		if (fileExtn != null && !fileExtn.equals(NO_EXTN)) {
			stBuf.append(".");
			stBuf.append(fileExtn);
			String path = stBuf.toString();
			logger.log(Level.FINE, "DFS Path construction called , SubPath : {0} and Path : {1}", new String[] { String.valueOf(subPath), path });
			return path;
		}
		return stBuf.toString();
	}

	/**
	 * Recovers the folder part of a constructPath result only when the path has exactly one '/'.
	 * 'Show_7/show_k1.png' gives 'Show_7'; 'show_k1.png' or a path with two slashes gives null.
	 */
	public static String getSubPath(String fullPath) {
		String[] pathElements = fullPath.split("/");
		String subpath = null;
		if (pathElements.length == 2) {
			subpath = pathElements[0];
		}
		logger.log(Level.INFO, " SubPath from Full Path : {0}, SubPath : {1}", new Object[] { fullPath, subpath });
		return subpath;
	}

	/**
	 * Recovers the file type from a constructPath result. Text up to the first '/' is dropped, and
	 * a type is assumed only when the name splits into more than two '_' parts. Example:
	 * 'Show_7/show_k1_thumb.png' becomes 'show_k1_thumb.png', three parts, so the text between the
	 * last '_' and the first '.' is returned: 'thumb'. 'show_k1.png' has two parts and yields
	 * null.
	 */
	public static String getFileType(String path) {
		if (path.contains("/")) {
			path = path.substring(path.indexOf('/') + 1); // No I18N
		}
		if (path.split("_").length > 2) { // No I18N
			int extnIndex = path.indexOf(".");
			return path.substring(path.lastIndexOf("_") + 1, extnIndex < 0 ? path.length() : extnIndex); // No I18N
		}

		return null;
	}

	public static Row getUniqueKeyData(UserInfo ownerInfo, Long resourceId, String tableName, String columnName) throws Exception {
		return getUniqueKeyData(ownerInfo.getResourceSpace(), resourceId, tableName, columnName);
	}

	/**
	 * Joins the resource table with UniqueKeys, filtered on the resource id, and returns the first
	 * UniqueKeys row, or null when the query returns nothing.
	 */
	public static Row getUniqueKeyData(String resourceSpace, Long resourceId, String tableName, String columnName) throws Exception {
		List tableNames = Arrays.asList(new String[] { tableName, "UniqueKeys" });
		SelectQuery query = QueryConstructor.get(tableNames, new Criteria(Column.getColumn(tableName, columnName), resourceId, QueryConstants.EQUAL));
		DataObject data = QueryUtil.getDataObject(query, resourceSpace);
		if (data.isEmpty()) {
			return null;
		}
		return data.getFirstRow("UniqueKeys");
	}

	/**
	 * Reads column index 2 of the UniqueKeys row, the same position generateUniqueKey and
	 * addUniqueKeys store the UUID string in.
	 */
	public static String getUniqueKey(UserInfo ownerInfo, Long resourceId, String tableName, String columnName) throws Exception {
		Row rw = getUniqueKeyData(ownerInfo, resourceId, tableName, columnName);
		if (rw == null) {
			return null;
		}
		return (String) rw.get(2);
	}

	/**
	 * Creates one UniqueKeys row and returns the UNIQUE_KEY_ID found on that row after it has been
	 * persisted.
	 */
	public static Long getUniqueKeyId(String resourceSpace) throws Exception {
		Row rw = generateUniqueKey(resourceSpace);
		return (Long) rw.get("UNIQUE_KEY_ID");
	}

	/**
	 * Adds noOfKeys UniqueKeys rows in one persistence call and returns them keyed by
	 * UNIQUE_KEY_ID. Each row gets a fresh UUID, the space id as AUTHOR_NAME and the space's
	 * encryption status. The count drops only when addRow succeeds; a failure is logged and
	 * retried with a new UUID without limit, except that a message mentioning
	 * STATUS_MARKED_ROLLBACK is rethrown. Zero or fewer keys add nothing.
	 */
	public static Map<Long, Row> addUniqueKeys(UserInfo ownerInfo, int noOfKeys) throws Exception {
		Map<Long, Row> toRet = new HashMap<Long, Row>();
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(ownerInfo.getResourceSpace());
		DataObject data = persistence.constructDataObject();
		String uniqueKey = null;
		int encryptionStatus = isEncryptionEnabled(ownerInfo.getResourceSpace()) ? Store.FILE_ENCRYPTED : Store.NOT_ENCRYPTED;
		while (noOfKeys > 0) {
			uniqueKey = UUID.randomUUID().toString();
			Row rw = new Row("UniqueKeys");
			rw.set(2, uniqueKey);
			rw.set("AUTHOR_NAME", ownerInfo.getResourceSpace());
			rw.set("ENCRYPTION_STATUS", encryptionStatus);
			try {
				data.addRow(rw);
				noOfKeys--;
			} catch (DataAccessException e) {
				String msg = e.getMessage();
				if (msg.indexOf("STATUS_MARKED_ROLLBACK") >= 0) {
					throw e;
				}
				logger.info("Duplicate Key might be generated ! " + uniqueKey + " So retrying !");
				logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
			}
		}
		// The map is filled from the DataObject returned by add, not from the one built above.
		data = persistence.add(data);
		Iterator rowsIter = data.getRows("UniqueKeys");
		while (rowsIter.hasNext()) {
			Row rw = (Row) rowsIter.next();
			Long key = (Long) rw.get("UNIQUE_KEY_ID");
			toRet.put(key, rw);
		}
		return toRet;
	}

	/**
	 * Inserts a single UniqueKeys row, trying up to five UUIDs. Each attempt uses a fresh
	 * DataObject and persists at once; a DataAccessException is retried with a new UUID unless its
	 * message mentions STATUS_MARKED_ROLLBACK or this is the fifth attempt (j == 4), in which case
	 * it is rethrown. On success the loop breaks and the added row is returned.
	 */
	public static Row generateUniqueKey(String resourceSpace) throws Exception {
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(resourceSpace);
		Row rw = null;
		int encryptionStatus = isEncryptionEnabled(resourceSpace) ? Store.FILE_ENCRYPTED : Store.NOT_ENCRYPTED;
		for (int j = 0; j < 5; j++) {
			String uniqueKey = UUID.randomUUID().toString();
			DataObject data = persistence.constructDataObject();
			rw = new Row("UniqueKeys");
			rw.set(2, uniqueKey);
			rw.set("AUTHOR_NAME", resourceSpace);
			rw.set("ENCRYPTION_STATUS", encryptionStatus);
			try {
				data.addRow(rw);
				persistence.add(data);
			} catch (DataAccessException e) {
				// If already STATUS_MARKED_ROLLBACK use then throw the
				// exception directly
				String msg = e.getMessage();
				// Once a transaction is marked for rollback, later inserts within it cannot
				// commit, so retrying would only repeat the failure.
				if (msg.indexOf("STATUS_MARKED_ROLLBACK") >= 0 || j == 4) {
					throw e;
				}
				logger.info("Duplicate Key might be generated ! " + uniqueKey + " So retrying !");
				logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
				continue;
			}
			break;
		}
		return rw;
	}

	/**
	 * The global EAR_ENABLED flag wins; only when it is false is the per-space setting asked from
	 * the DFS store. The result chooses FILE_ENCRYPTED or NOT_ENCRYPTED for new unique keys.
	 */
	public static boolean isEncryptionEnabled(String resourceSpace) throws Exception {
		boolean isEAREanbled = Configuration.getBoolean("EAR_ENABLED");
		if (!isEAREanbled) {
			isEAREanbled = StoreLookUp.getDFSStore().isEncryptionEnabled(resourceSpace);
		}
		return isEAREanbled;
	}

	/**
	 * Applies a new location to the matching store row inside the caller's DataObject and returns
	 * it, or null when no row matches; nothing is written to the database here, so the caller
	 * still has to persist the DataObject, for example with update.
	 */
	public static Row getUpdatedStoreTableRow(UserInfo userInfo, DataObject dataObject, String blockId, Long resourceId, String fileType, String fileExtn, String storeTable, String columnName, Long delTime,
			boolean hasFileSize, Long encryptedFileSize, String dfsResourceId, String dfsSubPath) throws Exception {

		logger.log(Level.INFO,
				" Update Store Table called for, ResourceId : {0}, FileType : {1}, FileExtn : {2}, BlockId : {3}, StoreTable : {4}, dfsResourceId : {5}, dfsSubPath : {6} ",
				new String[] { String.valueOf(resourceId), fileType, fileExtn, blockId, storeTable, dfsResourceId, dfsSubPath });

		Row row = null;
		TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(storeTable);
		Criteria cri = getStoreCriteria(resourceId, fileType, fileExtn, storeTable, columnName);
		row = dataObject.getRow(storeTable, cri);

		if (row != null) {
			// The old ids are read before the setters overwrite them, because the cache decision
			// below compares old against new.
			String existingBlockId = (String) row.get("BLOCK_ID");
			String existingDfsResourceId = (String) row.get("DFS_RESOURCE_ID");
			// Unlike updateStoreTable, nulls are written here: a null delTime, blockId, DFS
			// resource id or sub path clears that column in the row.
			setColumnValueIfExists(row, "DEL_TIME", delTime, tableDefinition);
			setColumnValueIfExists(row, "BLOCK_ID", blockId, tableDefinition);
			setColumnValueIfExists(row, "DFS_RESOURCE_ID", dfsResourceId, tableDefinition);
			setColumnValueIfExists(row, "DFS_SUB_PATH", dfsSubPath, tableDefinition);
			setColumnValueIfExists(row, "FILE_LAST_MODIFIED_TIME", System.currentTimeMillis(), tableDefinition);
			setEncryptedFileSizeIfEnabled(row, hasFileSize, encryptedFileSize, tableDefinition);

			// Same rule as updateStoreTable: the store table's cache for the user's space is
			// dropped only when a known old id differs from the new one ignoring case.
			if ((existingBlockId != null && !existingBlockId.equalsIgnoreCase(blockId)) || (existingDfsResourceId != null && !existingDfsResourceId.equalsIgnoreCase(dfsResourceId))) {
				logger.log(Level.INFO,
						"DROP_CACHE. since data is written in the different blockId/dfsResourceId. spaceId : {0} existingBlockId : {1} blockId : {2} storeTable : {3} columnName : {4} resourceId : {5} fileType : {6} fileExtn : {7}",
						new String[] { userInfo.getResourceSpace(), existingBlockId, blockId, storeTable, columnName, String.valueOf(resourceId), fileType, fileExtn });
				StoreCacheUtil.invalidate(userInfo.getResourceSpace(), storeTable);
			}
		}
		return row;
	}

	/**
	 * Persists the DataObject in the user's resource space and returns what QueryUtil gives back.
	 */
	public static DataObject add(UserInfo userInfo, DataObject dataObject) throws Exception {
		return QueryUtil.add(dataObject, userInfo.getResourceSpace());
	}

	/**
	 * Saves changes made to rows of the DataObject, such as those from getUpdatedStoreTableRow, in
	 * the user's resource space.
	 */
	public static DataObject update(UserInfo userInfo, DataObject dataObject) throws Exception {
		return QueryUtil.update(dataObject, userInfo.getResourceSpace());
	}

	/**
	 * Deletes store rows of a resource and drops the store table's cache in the user's space. With
	 * file info the filter adds its type and extension; without it both stay null, so the filter
	 * is the resource id alone and every file row of the resource is removed.
	 */
	public static void delete(UserInfo userInfo, String storeTable, String columnName, Long resourceId, GraphicsFileInfo graphicsFileInfo) throws Exception {
		Criteria cri = null;
		String fileType = null;
		String fileExtn = null;
		if (graphicsFileInfo != null) {
			fileType = graphicsFileInfo.getFileType();
			fileExtn = graphicsFileInfo.getFileExtn();
			cri = StoreUtil.getStoreCriteria(resourceId, fileType, fileExtn, storeTable, columnName);
		} else {
			cri = StoreUtil.getStoreCriteria(resourceId, fileType, fileExtn, storeTable, columnName);
		}
		QueryUtil.delete(userInfo.getResourceSpace(), cri);
		logger.log(Level.INFO, "DROP_CACHE. delete store. dbSpace : {0} storeTable : {1} resourceId : {2} fileType : {3} fileExtn : {4} ",
				new String[] { userInfo.getResourceSpace(), storeTable, String.valueOf(resourceId), fileType, fileExtn });
		StoreCacheUtil.invalidate(userInfo.getResourceSpace(), storeTable);
	}

	/**
	 * Deletes one file type of a resource; getStoreCriteriaWithFileType throws when fileType is
	 * null or the table has no FILE_TYPE column, so this overload cannot widen into deleting all
	 * the resource's rows.
	 */
	public static void delete(UserInfo userInfo, String storeTable, String columnName, Long resourceId, String fileType, String fileExtn) throws Exception {
		Criteria criteria = StoreUtil.getStoreCriteriaWithFileType(resourceId, fileType, fileExtn, storeTable, columnName);
		QueryUtil.delete(userInfo.getResourceSpace(), criteria);
		logger.log(Level.INFO, "DROP_CACHE. delete store. dbSpace : {0} storeTable : {1} resourceId : {2} fileType : {3} fileExtn : {4} ",
				new String[] { userInfo.getResourceSpace(), storeTable, String.valueOf(resourceId), fileType, fileExtn });
		StoreCacheUtil.invalidate(userInfo.getResourceSpace(), storeTable);
	}

	/**
	 * Deletes every store row whose id column matches any of resourceIds with one IN-filtered
	 * statement.
	 */
	public static void delete(UserInfo userInfo, String storeTable, String columnName, List<Long> resourceIds) throws Exception {
		Criteria criteria = StoreUtil.getStoreCriteria(resourceIds, storeTable, columnName);
		QueryUtil.delete(userInfo.getResourceSpace(), criteria);
		logger.log(Level.INFO, "Store Delete , dbSpace : {0} storeTable : {1} resourceIds : {2}",
				new String[] { userInfo.getResourceSpace(), storeTable, String.valueOf(resourceIds) });
	}

	/**
	 * Sets ENCRYPTION_KEY_ID on the UniqueKeys row linked to the resource. The link is resolved in
	 * the given DataObject, which must already hold both the resource row and its UniqueKeys row.
	 * A missing link is logged and skipped, an equal key needs no write, and a different existing
	 * key is logged as severe but still overwritten.
	 */
	public static void updateEncryptionKeyId(UserInfo userInfo, DataObject dataObject, String tableName, String columnName, Long resourceId, String encryptionKey) throws Exception {
		Row row = getUniqueKeyRow(dataObject, tableName, columnName, resourceId);
		if (row == null) {
			logger.log(Level.SEVERE, "There is no unique key row for {0} in space {1} and tbl {2} and col {3}",
					new String[] { resourceId.toString(), userInfo.getResourceSpace(), tableName, columnName });
			return;
		}
		Long uniqueKeyId = (Long) row.get("UNIQUE_KEY_ID");
		String oldEncryptionKey = (String) row.get("ENCRYPTION_KEY_ID");
		if (oldEncryptionKey != null && oldEncryptionKey.equals(encryptionKey)) {
			logger.log(Level.INFO, " Same EncryptionKey. Not necessary to update the DB.");
			return;
		}
		if (oldEncryptionKey != null && !oldEncryptionKey.equals(encryptionKey)) {
			logger.log(Level.SEVERE, " Encryption key is changed.That SHOULD NOT be happen. old_encryption_key {0} new EncryptionKey {1} ",
					new String[] { oldEncryptionKey, encryptionKey });
		}
		// The update targets the UniqueKeys row by its id in the user's space; the DataObject
		// passed in is not changed.
		UpdateQueryImpl query = new UpdateQueryImpl("UniqueKeys");
		Criteria cri = new Criteria(Column.getColumn("UniqueKeys", "UNIQUE_KEY_ID"), uniqueKeyId, QueryConstants.EQUAL);
		query.setUpdateColumn("ENCRYPTION_KEY_ID", encryptionKey);
		QueryUtil.update(query, cri, userInfo.getResourceSpace());
	}

	/**
	 * Two-step lookup inside an already loaded DataObject: the resource's row, then the UniqueKeys
	 * row with its UNIQUE_KEY_ID. Returns null when either is absent; no database query is made.
	 */
	public static Row getUniqueKeyRow(DataObject dataObject, String tableName, String columnName, Long resourceId) throws Exception {
		Criteria criteria = new Criteria(Column.getColumn(tableName, columnName), resourceId, QueryConstants.EQUAL);
		Row row = dataObject.getRow(tableName, criteria);
		if (row == null) {
			return null;
		}
		Criteria uniqueKeyCriteria = new Criteria(Column.getColumn("UniqueKeys", "UNIQUE_KEY_ID"), row.get("UNIQUE_KEY_ID"), QueryConstants.EQUAL);
		return dataObject.getRow("UniqueKeys", uniqueKeyCriteria);
	}

	/**
	 * This method is used to fetch row for the given parameters
	 */
	public static Row getStoreRow(String dbSpace, Long resourceId, String fileType, String fileExtn, String storeTable, String columnName) throws Exception {
		// resourceId must be non-null because it is dereferenced for this log.
		logger.log(Level.INFO, "getStoreRow called for ResourceId : {0}, FileType : {1}, FileExtn : {2}, StoreTable : {3}, ColumnName : {4}",
				new Object[] { resourceId.toString(), fileType, fileExtn, storeTable, columnName });
		// Uses the same criteria as the update path, so with null type and extension the filter
		// given to QueryUtil.getRow matches every row of the resource.
		Criteria cri = getStoreCriteria(resourceId, fileType, fileExtn, storeTable, columnName);
		return QueryUtil.getRow(storeTable, cri, dbSpace);
	}

	/**
	 * Bulk form of updateEncryptionKeyId: gathers the UniqueKeys ids of all resources into a set,
	 * so a shared key appears once, and sets ENCRYPTION_KEY_ID on all of them in one update
	 * without checking old values. Each resource must have a UniqueKeys row in the DataObject,
	 * since getUniqueKeyRow's result is used without a null check.
	 */
	public static void updateEncryptionKey(UserInfo userInfo, DataObject dataObject, String tableName, String columnName, Set<Long> resourceIds, String encryptionKey) throws Exception {
		Iterator<Long> iterator = resourceIds.iterator();
		Set<Long> ukeyIds = new HashSet<Long>();
		while (iterator.hasNext()) {
			Long resourceId = iterator.next();
			Row ukRow = getUniqueKeyRow(dataObject, tableName, columnName, resourceId);
			ukeyIds.add((Long) ukRow.get("UNIQUE_KEY_ID"));
		}
		Map<String, Object> value = new HashMap<>();
		value.put("ENCRYPTION_KEY_ID", encryptionKey);
		Criteria cri = new Criteria(Column.getColumn("UniqueKeys", "UNIQUE_KEY_ID"), ukeyIds.toArray(new Long[ukeyIds.size()]), QueryConstants.IN);
		QueryUtil.update("UniqueKeys", cri, value, userInfo.getResourceSpace());
	}

	/**
	 * Asks the DFS store for the space's client type; returns null when StoreLookUp provides no
	 * DFS store.
	 */
	public static String getClientType(String resourceSpace) throws Exception {
		CommonDFSStore commonDFSStore = StoreLookUp.getDFSStore();
		return commonDFSStore != null ? commonDFSStore.getClientType(resourceSpace) : null;
	}
}
