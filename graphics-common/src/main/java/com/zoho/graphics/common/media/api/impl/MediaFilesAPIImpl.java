/*
 * Keeps the MediaFiles metadata table, its MediaFileMapping parent links and the stored media
 * content in step, for each resource space. Single-file calls add or update a MediaFiles row and
 * can then stream content into the store, recording the real written size. Reads go through the
 * cache or straight to the database, depending on configuration. Copies between documents or
 * projects run in two phases. First, metadata rows plus a mapping row pointing at the original
 * parent media and its space are created. Then a content phase reads each parent's stored bytes,
 * writes them under the new media, and fills in block, resource and key columns, generating
 * previews for videos.
 */
package com.zoho.graphics.common.media.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.zoho.components.server.util.IOUtil;
import com.zoho.conf.Configuration;
import com.zoho.graphics.common.auth.internal.AuthSettings;
import com.zoho.graphics.common.db.api.GraphicsPersistence;
import com.zoho.graphics.common.db.util.CacheQueryUtil;
import com.zoho.graphics.common.db.util.QueryUtil;
import com.zoho.graphics.common.enums.MediaFileType;
import com.zoho.graphics.common.enums.ParentMediaType;
import com.zoho.graphics.common.lookup.CommonAPILookUp;
import com.zoho.graphics.common.media.api.MediaFilesAPI;
import com.zoho.graphics.common.previewengine.util.VideoUtil;
import com.zoho.graphics.common.store.DFSContentMap;
import com.zoho.graphics.common.store.Store;
import com.zoho.graphics.common.store.StoreFactory;
import com.zoho.graphics.common.store.StoreUtil;
import com.zoho.graphics.common.vo.MediaFileVO;
import com.zoho.graphics.common.vo.MediaFilesInfo;
import com.zoho.graphics.common.vo.UserInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no state besides the logger, so one instance can serve any resource space; each call takes
 * its space from the arguments it is given.
 */
public class MediaFilesAPIImpl implements MediaFilesAPI {
	
	private Logger logger = Logger.getLogger(MediaFilesAPIImpl.class.getName());

	/**
	 * add media files as row 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public MediaFilesInfo addMediaFile(UserInfo userInfo, MediaFileVO mediaFileVO, Long zuid, boolean writeToDFS, boolean closeStream) throws Exception {
		// Inserts the row through the space's cache persistence and then optionally writes
		// content. The returned info is re-read through getMediaFileInfo, so it reflects any SIZE
		// correction made by writeMediaFile.
		Persistence persistence = GraphicsPersistence.getInstance().getCachePersistence(userInfo.getResourceSpace());
		Row row = createMediaFileRow(userInfo, mediaFileVO);
		DataObject dataObj = persistence.constructDataObject();
		dataObj.addRow(row);
		persistence.add(dataObj);
		// The generated id is read from the row only after persistence.add, so the add must come
		// before both the content write and the read-back that key on it.
		Long mediaFileId = (Long) row.get("MEDIA_FILE_ID");
		// With writeToDFS false only metadata exists; content can still be written afterwards
		// through updateMediaFile with writeToDFS true.
		if (writeToDFS) {
			writeMediaFile(userInfo, mediaFileId, mediaFileVO, closeStream);
		}
		MediaFilesInfo mediaFilesInfo = getMediaFileInfo(userInfo.getResourceSpace(), mediaFileId);
		logger.log(Level.INFO, "addMediaFile successfully added  :: {0} ", new String[] {mediaFilesInfo.toString()});
		return mediaFilesInfo;
	}
	
	/**
	 * update media files as row
	 * @param userInfo
	 * @param mediaKey
	 * @param mediaFileVO
	 * @param writeToDFS
	 * @param closeStream
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings({"unchecked"})
	@Override
	public MediaFilesInfo updateMediaFile(UserInfo userInfo, Long mediaKey, MediaFileVO mediaFileVO, boolean writeToDFS, boolean closeStream) throws Exception {
		// Updates by MEDIA_FILE_ID through QueryUtil, not the cache persistence used by
		// addMediaFile, rewriting name, type, extension, size, parent and upload time;
		// UNIQUE_KEY_ID and AUTHOR_NAME keep their values.
		Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", userInfo.getResourceSpace());
		Map<String, Object> values = new HashMap<> ();
		// The upload time is reset on every update, so UPLOADED_DATE records the last write, not
		// the first.
		values.put("UPLOADED_DATE", System.currentTimeMillis());
		// FILE_TYPE is stored as the decimal string of the type number, the form copyMedia casts
		// to String and parses back with Integer.parseInt.
		values.put("FILE_TYPE", String.valueOf(mediaFileVO.getMediaFileType()));
		values.put("MEDIA_FILE_NAME", mediaFileVO.getMediaFileName());
		values.put("FILE_EXTN", mediaFileVO.getMediaFileExtn());
		values.put("SIZE", mediaFileVO.getMediaFileSize());
		values.put("PARENT_ID", mediaFileVO.getParentId());
		values.put("PARENT_TYPE", mediaFileVO.getParentType());
		Criteria cri = new Criteria (new Column ("MediaFiles", "MEDIA_FILE_ID"),mediaKey , QueryConstants.EQUAL);
		QueryUtil.update("MediaFiles", cri, values, userInfo.getResourceSpace());
		if (writeToDFS) {
			writeMediaFile(userInfo, mediaKey, mediaFileVO, closeStream);
		}
		// Read after the optional write so that a size corrected by writeMediaFile is included in
		// the result.
		MediaFilesInfo mediaFilesInfo = getMediaFileInfo(userInfo.getResourceSpace(), mediaKey);
		logger.log(Level.INFO, "addMediaFile successfully updated  :: {0} ", new String[] {mediaFilesInfo.toString()});
		return mediaFilesInfo;
	}
	
	/**
	 * writes the media file content to DFS
	 * @param userInfo
	 * @param mediaFileId
	 * @param mediaFileVO
	 * @param closeStream 
	 * @throws Exception
	 */
	private void writeMediaFile(UserInfo userInfo, Long mediaFileId, MediaFileVO mediaFileVO, boolean closeStream) throws Exception {
		// The store is chosen per user and media id; write returns the number of bytes written,
		// which becomes the authoritative SIZE.
		Store mediaFileStore = StoreFactory.getInstance().getMediaFileStore(userInfo, mediaFileId);
		long size = mediaFileStore.write(mediaFileId, String.valueOf(mediaFileVO.getMediaFileType()), mediaFileVO.getMediaFileExtn(), mediaFileVO.getMediaFile(), mediaFileVO.getParentId(), closeStream);
		// SIZE is rewritten when the caller gave none, gave -1, or gave a different value; the
		// null test must come first because the later comparisons unbox the Long. Example:
		// copyMedia passes -1, so a 2048-byte write leaves SIZE 2048, while a caller that passed
		// 2048 causes no extra update.
		if (mediaFileVO.getMediaFileSize() == null || mediaFileVO.getMediaFileSize() == -1 || mediaFileVO.getMediaFileSize() != size) {
			// This correction goes through the cache persistence, as addMediaFile does, even when
			// the write was started by updateMediaFile.
			Persistence persistence = GraphicsPersistence.getInstance().getCachePersistence(userInfo.getResourceSpace());
			UpdateQuery updateQuery = new UpdateQueryImpl("MediaFiles");
			Criteria criteria = new Criteria(Column.getColumn("MediaFiles", "MEDIA_FILE_ID"), mediaFileId, QueryConstants.EQUAL);
			updateQuery.setCriteria(criteria);
			updateQuery.setUpdateColumn("SIZE", size);
			persistence.update(updateQuery);
		}
		logger.log(Level.INFO, "writeMediaFile successfully completed :: fileId - {0}", mediaFileId);
	}
	
	@Override
	public MediaFilesInfo getMediaFileInfo(String dbSpace, Long mediaFileId) throws Exception {
		// The CACHE_PERSISTENCE setting picks the read path: the exact value "Persistence" reads
		// the row straight from the database, and any other value goes through getMediaFileRow,
		// which tries the cache first.
		String cachePersistence = Configuration.getString("CACHE_PERSISTENCE");
		if (cachePersistence.equals("Persistence")) {
			return (MediaFilesInfo) QueryUtil.getRowAsMap("MediaFiles", new Criteria(Column.getColumn("MediaFiles","MEDIA_FILE_ID"), mediaFileId, QueryConstants.EQUAL),dbSpace);
		}
		Row row = getMediaFileRow(dbSpace, mediaFileId);
		// getRowAsMap receives whatever getMediaFileRow returned, which is the database row
		// whenever the cached one lacked SIZE.
		return (MediaFilesInfo) QueryUtil.getRowAsMap(row);
	}

	@Override
	public MediaFilesInfo getMediaFileInfoFromDB(String dbSpace, Long mediaFileId) throws Exception {
		// Always reads the database row, whatever CACHE_PERSISTENCE says.
		Row row = getMediaFileRowFromDB(dbSpace, mediaFileId);
		return (MediaFilesInfo) QueryUtil.getRowAsMap(row);
	}

	private Row getMediaFileRowFromDB(String dbSpace, Long mediaFileId) throws Exception {
		// Single-row lookup by media id; copyMediaMeta relies on a null result here to detect a
		// missing source.
		return QueryUtil.getRow("MediaFiles", new Criteria(Column.getColumn("MediaFiles", "MEDIA_FILE_ID"), mediaFileId, QueryConstants.EQUAL), dbSpace);
	}
	
	private Row getMediaFileRow(String dbSpace, Long mediaFileId) throws Exception {
		// Tries the cache first and treats a cached row whose SIZE is null the same as no row,
		// falling back to the database.
		Row row = CacheQueryUtil.getRow("MediaFiles", new Criteria(Column.getColumn("MediaFiles","MEDIA_FILE_ID"), mediaFileId, QueryConstants.EQUAL), dbSpace);
		logger.log(Level.INFO, "Media Files Info from Cache: {0}", row);
		Long size = row != null ? (Long) row.get("SIZE") : null;
		// Example: the cache holds the row with SIZE null and the database holds SIZE 4096. The
		// database row is returned, and its SIZE, ENCRYPTED_FILE_SIZE, UNIQUE_KEY_ID and BLOCK_ID
		// are copied into the cache, so the next call is served from the cache.
		if (size == null) {
			row = QueryUtil.getRow("MediaFiles", new Criteria(Column.getColumn("MediaFiles","MEDIA_FILE_ID"), mediaFileId, QueryConstants.EQUAL), dbSpace);
			logger.log(Level.INFO, "Media Files Info from db: {0}", row);
			size = row != null ? (Long) row.get("SIZE") : null;
			// Only a database row that has SIZE is copied back to the cache; otherwise the
			// database row, or null, is returned unchanged.
			if (size != null) {
				updateMediaFileInfo(dbSpace, row, mediaFileId);
			}
		}
		return row;
	}
	
	private void updateMediaFileInfo(String dbSpace, Row row, Long mediaFileId) throws Exception {
		// Pushes only the four storage columns into the cached row; other cached columns such as
		// name or type are not touched.
		Map<String, Object> mediaFilesInfo = new HashMap<String, Object>();
		mediaFilesInfo.put("SIZE", row.get("SIZE"));
		mediaFilesInfo.put("ENCRYPTED_FILE_SIZE", row.get("ENCRYPTED_FILE_SIZE"));
		mediaFilesInfo.put("UNIQUE_KEY_ID", row.get("UNIQUE_KEY_ID"));
		mediaFilesInfo.put("BLOCK_ID", row.get("BLOCK_ID"));
		Criteria cri = new Criteria(Column.getColumn("MediaFiles", "MEDIA_FILE_ID"), mediaFileId, QueryConstants.EQUAL);
		logger.log(Level.INFO, "Updating Media Files info for Media File Id: {0}", new String[]{mediaFileId.toString()});
		CacheQueryUtil.update("MediaFiles", cri, mediaFilesInfo, dbSpace);
	}

	@Override
	public long getAllMediaFileSize(String dbSpace, Long[] mediaIdList) throws Exception {
		// Sums ENCRYPTED_FILE_SIZE, not SIZE, over the given ids; a null DataObject gives 0.
		DataObject dataObject = QueryUtil.getColumnUsingPrimaryKeys("MediaFiles", "MEDIA_FILE_ID", mediaIdList, "ENCRYPTED_FILE_SIZE", dbSpace);
		if (dataObject != null) {
			return QueryUtil.getTotalSize("MediaFiles", dataObject, "ENCRYPTED_FILE_SIZE");
		}
		return 0L;
	}
	
	public MediaFilesInfo getMediaFileInfo(UserInfo userInfo, Long mediaFileId) throws Exception {
		// Reads through the cache without the SIZE fallback of getMediaFileRow, so a cached row
		// lacking SIZE is returned as it is.
		return  (MediaFilesInfo) CacheQueryUtil.getRowAsMap("MediaFiles", new Criteria(Column.getColumn("MediaFiles","MEDIA_FILE_ID"), mediaFileId, QueryConstants.EQUAL),userInfo.getResourceSpace());
	}
	
	@Override
	public Collection<MediaFilesInfo> getMediaFileInfos(String dbSpace, Long docId) throws Exception {
		// Returns every MediaFiles row whose PARENT_ID is the document, without mapping columns;
		// getMediaFileInfosWithParentId joins those in.
		Criteria criteria = new Criteria(Column.getColumn("MediaFiles", "PARENT_ID"), docId, QueryConstants.EQUAL);
		Collection<MediaFilesInfo> mediaFilesInfos = (Collection<MediaFilesInfo>) QueryUtil.getRowsAsListOfMaps("MediaFiles", criteria,dbSpace);
		return mediaFilesInfos;
	}

	@Override
	public Map getMediaMetaInfo(UserInfo userInfo, Long[] mediaIds) throws Exception {
		// The result is keyed by MEDIA_FILE_ID; requested ids with no row simply have no entry.
		Criteria cri = new Criteria (new Column ("MediaFiles", "MEDIA_FILE_ID"),mediaIds, QueryConstants.IN);
		return QueryUtil.getRowsAsMapOfMap ("MediaFiles", cri, "MEDIA_FILE_ID", userInfo.getResourceSpace());
	}
	
	public DataObject getMediaFileInfosWithParentId(String dbSpace, Long docId) throws Exception {
		// Uses the plain persistence for the space, not the cache persistence. The DataObject
		// keeps MediaFiles and MediaFileMapping rows apart, so callers pair them again by
		// MEDIA_FILE_ID, as getMediaFileInfo(Long, DataObject) and populateMediaMaps do.
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		SelectQuery query = new SelectQueryImpl(Table.getTable("MediaFiles"));
		query.addSelectColumn(Column.getColumn("MediaFiles", "*"));
		query.addSelectColumn(Column.getColumn("MediaFileMapping", "*"));
		Criteria parentCri = new Criteria(Column.getColumn("MediaFiles", "PARENT_ID"), docId, QueryConstants.EQUAL);
		query.setCriteria(parentCri);
		Criteria cri = new Criteria(Column.getColumn("MediaFileMapping", "MEDIA_FILE_ID"),Column.getColumn("MediaFiles", "MEDIA_FILE_ID"), QueryConstants.EQUAL);
		Join join = new Join("MediaFiles", "MediaFileMapping", cri, 2);
		query.addJoin(join);
		DataObject data = persistence.get(query);
		return data;
	}
	
	public DataObject getMediaFileInfosWithParentId(String dbSpace, Long[] mediaFileIds) throws Exception {
		// Same join, filtered by an IN list of media ids instead of a parent document;
		// createMediaFileVOS uses it to load source rows for a project copy.
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		SelectQuery query = new SelectQueryImpl(Table.getTable("MediaFiles"));
		query.addSelectColumn(Column.getColumn("MediaFiles", "*"));
		query.addSelectColumn(Column.getColumn("MediaFileMapping", "*"));
		Criteria parentCri = new Criteria(Column.getColumn("MediaFiles", "MEDIA_FILE_ID"), mediaFileIds, QueryConstants.IN);
		query.setCriteria(parentCri);
		Criteria cri = new Criteria(Column.getColumn("MediaFileMapping", "MEDIA_FILE_ID"),Column.getColumn("MediaFiles", "MEDIA_FILE_ID"), QueryConstants.EQUAL);
		Join join = new Join("MediaFiles", "MediaFileMapping", cri, 1);
		query.addJoin(join);
		return persistence.get(query);
	}
	
	private Collection<MediaFilesInfo> getMediaFileInfo(Long docId, DataObject dataObject) throws Exception  {
		// Flattens the joined DataObject into one map per media: the MediaFiles columns first,
		// then the matching MediaFileMapping columns laid over them with putAll, so a column name
		// present in both ends with the mapping value. docId is used only in the log line.
		Collection<MediaFilesInfo> mediaFilesInfos = new ArrayList<MediaFilesInfo>();
		Iterator iterator = dataObject.getRows("MediaFiles");
		while(iterator.hasNext()) {
			Row rw = (Row)iterator.next();
			MediaFilesInfo mediaFilesInfo = (MediaFilesInfo)QueryUtil.getRowAsMap(rw);
			Criteria criteria = new Criteria(Column.getColumn("MediaFileMapping","MEDIA_FILE_ID"), rw.get("MEDIA_FILE_ID"), QueryConstants.EQUAL);
			// The mapping row is found inside the DataObject by MEDIA_FILE_ID, not by a new query.
			Row parentRow = dataObject.getRow("MediaFileMapping", criteria);
			mediaFilesInfo.putAll(QueryUtil.getRowAsMap(parentRow));
			mediaFilesInfos.add(mediaFilesInfo);
		}
		logger.log(Level.FINE, "Getting MediaFileInfo for DocId : {0}, MediaFileInfos : {1},", new Object[]{String.valueOf(docId),mediaFilesInfos});
		return mediaFilesInfos;
	}
	
	@Override
	public DataObject getMediaFileInfoWithUniqueKeys(UserInfo userInfo,  Set <Long> mediaFileIds) throws Exception {
		// The set becomes an array for the IN criterion; its order does not matter because callers
		// search the resulting DataObject by criteria.
		Long[] mediaFileIdArr = new Long[mediaFileIds.size()];
		mediaFileIds.toArray(mediaFileIdArr);
		// QueryConstructor is given the three tables and a left-join flag for each, with all three
		// flags true.
		List tableNames = Arrays.asList(new String[]{"MediaFiles","MediaFileMapping", "UniqueKeys"});
		boolean[] isLeftJoins = {true,true,true};
		Criteria cri = new Criteria(Column.getColumn("MediaFiles", "MEDIA_FILE_ID"),mediaFileIdArr,QueryConstants.IN);
		SelectQuery query = QueryConstructor.get(tableNames, isLeftJoins,cri);
		// The query runs in the given user's space, so the caller must pass the owner of the ids;
		// copyMediaFiles does this through the parent space's own API instance.
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(userInfo.getResourceSpace());
		DataObject dataObj = persistence.get(query);
		return dataObj;
	}
	
	@Override
	public InputStream readMediaFile (UserInfo userInfo, Long mediaFileId, String extn, String encryptionKey, String fileType) throws Exception {
		// Delegates to the store chosen for this user and media, passing the encryption key and
		// file type through unchanged.
		return StoreFactory.getInstance().getMediaFileStore(userInfo, mediaFileId).read(mediaFileId,  fileType, extn, encryptionKey);
	}
	
	/**
	 * copies media file from source document to destination document
	 * @param mediaFileId
	 * @param srcOwnerInfo
	 * @param destOwnerInfo
	 * @param srcDocId
	 * @param destDocId
	 * @param destDocType
	 * @return
	 */
	@Override
	public Long copyMediaMeta(Long mediaFileId, UserInfo srcOwnerInfo, UserInfo destOwnerInfo,  Long srcDocId, Long destDocId, int destDocType) {
		// Wraps the five-argument copyMediaMeta and never lets an exception escape: any failure is
		// logged with both spaces and document ids, and null is returned. A source that is not
		// found also yields null here.
		Long newMediaKey = null;
		try {
			MediaFilesInfo destMediaInfo =copyMediaMeta(srcOwnerInfo,mediaFileId,destOwnerInfo,destDocId, destDocType);
			newMediaKey = (Long) destMediaInfo.get("MEDIA_FILE_ID");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception caught while writing media file to dfs: srcDocId: {0}, srcOwnerId : {1}, destDocId: {2}, destOwnerId: {3}, mediaFileId: {4}, exception: {5}", new String[]{srcDocId.toString(), srcOwnerInfo.getResourceSpace(), destDocId.toString(), destOwnerInfo.getResourceSpace(), mediaFileId.toString(), IOUtil.getExceptionAsString(e)});
		}
		return newMediaKey;
	}
	
	@Override
	public MediaFilesInfo copyMediaMeta(UserInfo srcOwnerInfo,Long srcMediaId, UserInfo destOwnerInfo, Long destDocId,int destDocType) throws Exception {

		// Reads the source row straight from the database, not the cache, and returns null without
		// writing anything when the row does not exist.
		Row srcRw=getMediaFileRowFromDB(srcOwnerInfo.getResourceSpace(), srcMediaId);
		if(srcRw==null) {
			logger.log(Level.INFO, "Media is not found for srcMediaFileId {0} in src space {1}", new String[] {srcMediaId.toString(), srcOwnerInfo.getResourceSpace() });
			return null;
		}
		MediaFilesInfo srcMediaFileInfo=(MediaFilesInfo)QueryUtil.getRowAsMap(srcRw);

		String srcOwnerSpace = srcOwnerInfo.getResourceSpace();
		String destOwnerSpace = destOwnerInfo.getResourceSpace();
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(destOwnerInfo.getResourceSpace());
		DataObject data = persistence.constructDataObject();
		DataObject mappingData = persistence.constructDataObject();
		// The new row copies name, type, extension and BLOCK_ID from the source. SIZE and
		// UNIQUE_KEY_ID are not set here, and AUTHOR_NAME takes the destination resource space.
		Row rw = new Row("MediaFiles");
		Row destMappingRow = new Row("MediaFileMapping");
		rw.set("MEDIA_FILE_NAME", srcMediaFileInfo.get("MEDIA_FILE_NAME"));
		rw.set("FILE_TYPE", srcMediaFileInfo.get("FILE_TYPE"));
		rw.set("AUTHOR_NAME", destOwnerInfo.getResourceSpace());
		rw.set("UPLOADED_DATE", System.currentTimeMillis());
		rw.set("FILE_EXTN", srcMediaFileInfo.get("FILE_EXTN"));
		rw.set("BLOCK_ID", srcMediaFileInfo.get("BLOCK_ID"));
		rw.set("PARENT_ID", destDocId);
		rw.set("PARENT_TYPE",destDocType);
		// The mapping always points at the first media in a copy chain. Example: media 10 in space
		// S1 was copied to media 20 in S2 with mapping (10, S1). Copying 20 into S3 reads that
		// mapping and gives the new media the parent (10, S1). Copying 10 itself also gives (10,
		// S1), through the else branch.
		Map mappingRow = getMediaMappingInfo(srcOwnerSpace, srcMediaId);
		// An absent mapping row is replaced by an empty map, so the following get returns null and
		// the source becomes the parent.
		Map mediaFileMapping = new HashMap<Object, Object>();
		if (mappingRow != null) {
			mediaFileMapping = mappingRow;
		}
		if (mediaFileMapping.get("PARENT_MEDIA_FILE_ID") != null) {
			destMappingRow.set("PARENT_MEDIA_FILE_ID",(Long) mediaFileMapping.get("PARENT_MEDIA_FILE_ID"));
			destMappingRow.set("PARENT_MEDIA_FILE_SPACE_ID",mediaFileMapping.get("PARENT_MEDIA_FILE_SPACE_ID"));
		} else {
			destMappingRow.set("PARENT_MEDIA_FILE_ID",(Long) srcMediaFileInfo.get("MEDIA_FILE_ID"));
			destMappingRow.set("PARENT_MEDIA_FILE_SPACE_ID",srcOwnerInfo.getResourceSpace());
		}
		// The MediaFiles row is added through CacheQueryUtil first because the new MEDIA_FILE_ID
		// is read from it and set on the mapping row; the mapping row goes through plain
		// persistence afterwards.
		data.addRow(rw);
		CacheQueryUtil.add(data, destOwnerSpace);
		Long destMediaId = (Long) rw.get("MEDIA_FILE_ID");
		destMappingRow.set("MEDIA_FILE_ID", destMediaId);
		mappingData.addRow(destMappingRow);
		persistence.add(mappingData);
	
		// The new media's info is read back through getMediaFileInfo, which follows the
		// CACHE_PERSISTENCE setting.
		return getMediaFileInfo(destOwnerSpace,destMediaId);
	}
	
	@Override
	public void copyMediaFiles(UserInfo userInfo, Long docId, UserInfo parentUser) throws Exception {
		// Fills in stored content for each media of a document whose rows already have mapping
		// rows, such as those copyMediaMeta creates. For each media it copies the parent's stored
		// file to a new path under a freshly allocated unique key. It then records BLOCK_ID,
		// DFS_RESOURCE_ID, DFS_SUB_PATH, UNIQUE_KEY_ID, SIZE and optionally ENCRYPTED_FILE_SIZE,
		// and saves all rows in one call at the end.
		Map<Long, Map> mediaFilesInfoMap = new HashMap<> ();
		DataObject dataObj = getMediaFileInfosWithParentId(userInfo.getResourceSpace(), docId);
		// Each entry merges the MediaFiles row with its mapping row, giving PARENT_MEDIA_FILE_ID
		// and PARENT_MEDIA_FILE_SPACE_ID alongside the file columns.
		Collection<MediaFilesInfo> mediaFiles = getMediaFileInfo(docId,dataObj);
		// With no media for the document, nothing is read, allocated or written.
		if (mediaFiles != null && mediaFiles.size() != 0) {
			logger.log(Level.INFO, "UserId {0} , DocId = {1}  MediaFiles With ParentID : MediaFile Size = {2} ", new Object[] {userInfo.getResourceSpace(), docId, mediaFiles.size()});
			for (MediaFilesInfo info : mediaFiles) {
				Long destMediaId = (Long) info.get("MEDIA_FILE_ID");
				mediaFilesInfoMap.put(destMediaId, info);
			}
			Set<Long> mediaIdSet = mediaFilesInfoMap.keySet();
			Long[] mediaIdsArr = new Long[mediaIdSet.size()];
			mediaIdSet.toArray(mediaIdsArr);
			// One unique key is allocated per media up front and ukIter hands them out in order. A
			// media skipped for a missing parent row or parent unique key leaves its key
			// unconsumed, while one skipped after the store copy has already consumed a key.
			Map<Long, Row> ukMap = StoreUtil.addUniqueKeys(userInfo, mediaIdsArr.length);
			Set<Long> ukeys = ukMap.keySet();
			Iterator<Long> ukIter = ukeys.iterator();
			// One store is obtained for all the document's media ids and reused for every copy and
			// size lookup.
			Store mediaFileStore = StoreFactory.getInstance().getMediaFileStore(userInfo, mediaIdsArr);
			// Media are grouped by the space holding their parent, so each space's parent rows and
			// unique keys come from a single query.
			Map<String, Map<Long, Long>> spaceMediaMap = prepareMediaListSpaceWise(mediaFiles);
			Set<String> dbSpaces = spaceMediaMap.keySet();
			for(String dbSpace: dbSpaces) {
				Map<Long, Long> mediaIdParentMediaIdMap = spaceMediaMap.get(dbSpace);
				Set<Long> mediaIds = mediaIdParentMediaIdMap.keySet();
				Set<Long> parentMediaFileIds= new HashSet<Long> (mediaIdParentMediaIdMap.values());
				logger.log(Level.INFO, "Going to copy parentMedia({0}) in dbSpace : {1} to space : {2} docId : {3}", new String[] {String.valueOf(parentMediaFileIds.size()), dbSpace, userInfo.getResourceSpace(), String.valueOf(docId)});
				// The parent space is resolved as a library user's space, and the lookup runs
				// through the MediaFilesAPI instance for that space, so the query executes in the
				// parent's space rather than the document owner's.
				UserInfo parentUserInfo = AuthSettings.getUserClass().getLibraryUserInfo(dbSpace);
				MediaFilesAPI  parentMediaAPI = CommonAPILookUp.getInstance().getMediaFilesAPI(parentUserInfo.getResourceSpace());
				DataObject parentMediaInfoObj = parentMediaAPI.getMediaFileInfoWithUniqueKeys(parentUserInfo, parentMediaFileIds);
				for(Long mediaId: mediaIds)
				{
					try {
						Map mediaFileInfo = mediaFilesInfoMap.get(mediaId);
						String fileName = (String) mediaFileInfo.get("MEDIA_FILE_NAME");
						String extn = (String) mediaFileInfo.get("FILE_EXTN");
						// An empty or null file name is only logged; the copy still proceeds,
						// since the name is not used to build any path.
						if (fileName == null || fileName.equals("")) {
							logger.log(Level.WARNING, "MediaFile Name is null or empty , MediaFileId = {0} ", new Object[] {mediaId.toString()} );
						}
						// Parent id and space come from the mapping columns merged in by
						// getMediaFileInfo(Long, DataObject).
						Long parentMediaId = (Long) mediaFileInfo.get("PARENT_MEDIA_FILE_ID");
						String parentMediaOwnerId =  (String) mediaFileInfo.get("PARENT_MEDIA_FILE_SPACE_ID");
						Long parentDocId = null;
						String parentBlockId = null;
						String parentDfsResourceId = null;
						String parentSubPath = null;
						Long size = null;

						// The parent row is looked up in the prefetched DataObject; a parent
						// missing from it is skipped with a log line, leaving this media's row
						// unchanged.
						Criteria cri = new Criteria (Column.getColumn("MediaFiles", "MEDIA_FILE_ID"), parentMediaId, QueryConstants.EQUAL);
						Row parentInfo  = parentMediaInfoObj.getRow("MediaFiles",cri);
						if (parentInfo == null) {
							logger.log(Level.INFO, "####### ParentRow is not there in DataObject. ResourceSpace : {0}, ParentMediaId : {1}",new String[]{ parentMediaOwnerId , String.valueOf(parentMediaId)});
							continue;
						}
						parentDocId = (Long) parentInfo.get("PARENT_ID");
						parentBlockId = (String) parentInfo.get("BLOCK_ID");
						size = (Long) parentInfo.get("SIZE");
						parentDfsResourceId = (String) parentInfo.get("DFS_RESOURCE_ID");
						parentSubPath = ( String ) parentInfo.get( "DFS_SUB_PATH" );
						// The parent's own unique key row supplies the key and encryption status
						// needed to locate and read its stored file; without it, the media is
						// skipped.
						Criteria criteria = new Criteria (Column.getColumn("UniqueKeys", "UNIQUE_KEY_ID"),parentInfo.get("UNIQUE_KEY_ID"), QueryConstants.EQUAL);
						Row parentUniqueKeyRow = parentMediaInfoObj.getRow("UniqueKeys", criteria);
						if (parentUniqueKeyRow == null) {
							logger.log(Level.WARNING, "The unique key vo is null for srcUserId {0} srcMediaFileId {1} destUserId {2} destDocId {3}", new String[]{ parentMediaOwnerId, parentMediaId.toString(), userInfo.getResourceSpace(), docId.toString() });
							continue;
						}
						// The cast unboxes ENCRYPTION_STATUS, so a null status throws here and,
						// through the catch below, ends the whole copy.
						int parentEncryptionStatus = ( int ) parentUniqueKeyRow.get("ENCRYPTION_STATUS");
						String parentUniqueKey = ( String ) parentUniqueKeyRow.get("UNIQUE_KEY");
						String parentMediaType = (String ) mediaFileInfo.get("FILE_TYPE");
						// parentPath combines the parent's key and sub path with the destination
						// row's FILE_TYPE and extension, which copyMediaMeta copied from the
						// parent.
						String parentPath = StoreUtil.constructPath( parentUniqueKey, parentMediaType, extn, parentSubPath );
						Long uKeyId = ukIter.next();
						Row uk_rw = ukMap.get(uKeyId);
						String ukey = (String) uk_rw.get("UNIQUE_KEY");
						int encryptionStatus = (Integer) uk_rw.get("ENCRYPTION_STATUS");
						// The destination path is built from the new key and a sub path generated
						// from the document owner's space and this media id, so each copy lands at
						// its own location instead of sharing the parent's.
						String subpath = StoreUtil.generateSubPath( userInfo.getResourceSpace(), mediaId );
						String path = StoreUtil.constructPath( ukey, parentMediaType, extn, subpath );
						// copyFile receives both ends: parent owner, document, block, path,
						// encryption status and resource id, then the document owner, document,
						// new path, status and key. The returned map must carry BLOCK_ID or the
						// media is skipped, and its ENCRYPTED_FILE_SIZE is unboxed just below.
						Map dfsInfo = mediaFileStore.copyFile(parentMediaOwnerId, parentDocId, parentMediaId, parentBlockId, parentPath, parentDocId.toString(), parentEncryptionStatus,  parentDfsResourceId,  userInfo.getResourceSpace(), docId, path , encryptionStatus, docId.toString(), ukey, mediaId);
						if (dfsInfo == null || dfsInfo.isEmpty() || dfsInfo.get("BLOCK_ID") == null) {
							logger.log(Level.INFO, "DestOwnerId = {0} , srcMediaFileId = {1} Block_Id vo is null for parentMediaFileId = {2} , parentBlockId = {3} ", new Object[]{ userInfo.getResourceSpace(), mediaId, parentMediaId, parentBlockId});
							continue;
						}
						String blockId = (String) dfsInfo.get("BLOCK_ID");
						long encryptedSize = (Long)dfsInfo.get("ENCRYPTED_FILE_SIZE");
						String dfsResourceId = (String)dfsInfo.get("DFS_RESOURCE_ID");
						// The parent's SIZE is reused when present; only when it is null is the
						// store asked for the size of the new copy.
						if (size == null) {
							size = mediaFileStore.getFileSize(mediaId, parentMediaType, extn, String.valueOf(docId), blockId, dfsResourceId, path , uk_rw);
						}
						Criteria cri3 = new Criteria(Column.getColumn("MediaFiles", "MEDIA_FILE_ID"), mediaId, QueryConstants.EQUAL);
						// The row updated is the one loaded into dataObj at the start; changes
						// stay in memory until updateDataObject runs after all spaces are
						// processed.
						Row row = dataObj.getRow("MediaFiles", cri3);
						row.set("BLOCK_ID", blockId);
						row.set("DFS_RESOURCE_ID", dfsResourceId);
						row.set("DFS_SUB_PATH", subpath);
						row.set("UNIQUE_KEY_ID", uKeyId);
						row.set("SIZE", size);
						// ENCRYPTED_FILE_SIZE is stored only when HAS_SIZE_COLUMN_ENABLED is true;
						// the setting is read again for every media.
						boolean hasSizeColumnEnabled = Configuration.getBoolean("HAS_SIZE_COLUMN_ENABLED");
						if (hasSizeColumnEnabled) {
							row.set("ENCRYPTED_FILE_SIZE", encryptedSize);
						}
						dataObj.updateRow(row);
						String fileType = String.valueOf(row.get("FILE_TYPE"));
						// FILE_TYPE is parsed as an integer from its string form; videos get a
						// preview built from the new copy's block, path, resource id and size.
						if(MediaFileType.VIDEO.getMediaFileType() == Integer.parseInt(fileType)) {
							VideoUtil.generatePreview(mediaId.toString(), blockId, path, dfsResourceId, size, extn, docId.toString(), userInfo.getResourceSpace());
						}
						// For audio, the document's mapping row is deleted at once in the
						// database, while other types keep theirs.
						if(MediaFileType.AUDIO.getMediaFileType() == Integer.parseInt(fileType)) {
							deleteMediaMappingRow (userInfo.getResourceSpace(), mediaId);
						}
					}
					catch(Exception e) {
						// Any failure is logged and rethrown, so the remaining media are not
						// processed and none of the row changes held in dataObj are saved.
						logger.log(Level.SEVERE, "Exception occurred in COPY_MEDIA_FILES for this user {0} -  doc id {1} and mediaFile id {2} Exception {3}", new String[] { userInfo.getResourceSpace(), docId.toString(), mediaId.toString(), IOUtil.getExceptionAsString(e) });
						throw e;
					}
				}
			}
			// When encryption is enabled for the owner's space, every key allocated above, used or
			// not, gets the document id as its ENCRYPTION_KEY_ID.
			if( StoreUtil.isEncryptionEnabled( userInfo.getResourceSpace() ) ) {
				Map <String,Object> vals = new HashMap <> ();
				vals.put("ENCRYPTION_KEY_ID", docId.toString());
				Criteria cri4  = new Criteria ( Column.getColumn("UniqueKeys", "UNIQUE_KEY_ID"),ukeys.toArray(new Long[ukeys.size()]), QueryConstants.IN);
				QueryUtil.update("UniqueKeys", cri4, vals, userInfo.getResourceSpace());
			}
			// Single save point for all the row updates made in the loops.
			CacheQueryUtil.updateDataObject(dataObj,userInfo.getResourceSpace());

		}
	}
	
	/**
	 * Groups media by parent space into space, then media id to parent media id. Example: m1 with
	 * parent 10 in S1, m2 with parent 11 in S1 and m3 with parent 12 in S2 give {S1: {m1: 10, m2:
	 * 11}, S2: {m3: 12}}. A media whose space is null is grouped under a null key.
	 */
	private Map<String, Map<Long,Long >> prepareMediaListSpaceWise( Collection<MediaFilesInfo> mediaFilesInfos ) throws Exception {
		Map<String, Map<Long,Long >>  spaceMediaMap= new HashMap<String,Map<Long,Long>>();
		Iterator<MediaFilesInfo> iterator = mediaFilesInfos.iterator();
		while(iterator.hasNext()) {
			Map<Long ,Long > mediaIdParentMediaIdMap = new HashMap <Long,Long >();
			MediaFilesInfo mediaFilesInfo = iterator.next();
			Long mediaId = (Long) mediaFilesInfo.get("MEDIA_FILE_ID");
			String parentMediaSpace = (String) mediaFilesInfo.get ("PARENT_MEDIA_FILE_SPACE_ID");
			Long parenMediaId = (Long ) mediaFilesInfo.get("PARENT_MEDIA_FILE_ID");
			// When the space is already present, its existing inner map is reused and the later
			// put stores that same map again; otherwise the new map starts the group.
			if(spaceMediaMap.containsKey(parentMediaSpace)) {
				mediaIdParentMediaIdMap = spaceMediaMap.get(parentMediaSpace);
				mediaIdParentMediaIdMap.put(mediaId, parenMediaId);
			}
			else {
				mediaIdParentMediaIdMap.put(mediaId, parenMediaId);
			}
			spaceMediaMap.put(parentMediaSpace,mediaIdParentMediaIdMap);
		}
		return spaceMediaMap;
	}

	@Override
	public void deleteMediaMappingRow (String dbSpaceName, Long mediaFileId) throws Exception {
		// Deletes the one mapping row QueryUtil.getRow returns for the media; when none exists,
		// only a FINE log is written.
		Criteria criteria = new Criteria(Column.getColumn("MediaFileMapping","MEDIA_FILE_ID"), mediaFileId, QueryConstants.EQUAL);
		Row row = QueryUtil.getRow("MediaFileMapping", criteria, dbSpaceName);
		if ( row != null ) {
			logger.log(Level.FINE, "Media Map delete called for this Media Row : {0}", row.toString() );
			QueryUtil.delete(dbSpaceName, row);
		} else {
			logger.log(Level.FINE, " There is no ParentMedia Mapping for this MediaID : {0}", mediaFileId);
		}
	}
	
	@Override
	public boolean isMediaFilesCopied(UserInfo userInfo, long docId) throws Exception {
		// Counts the MediaFileMapping rows joined to the document's media and returns true only
		// when there are none. Mapping rows are deleted for audio in copyMediaFiles and for every
		// written media in dfsMediaCopyHandling.
		Collection<?> mediaFilesInfos = QueryUtil.getRowsAsListOfMaps("MediaFileMapping", getMediaFileInfosWithParentId(userInfo.getResourceSpace(), docId));
		int mediaFilesSize = 0 ;
		if (mediaFilesInfos != null && !mediaFilesInfos.isEmpty())
		{
			mediaFilesSize  = mediaFilesInfos.size();
		}
		logger.log(Level.INFO, " No of mediaFiles that have to be copied : {0}",mediaFilesSize);
		return mediaFilesSize == 0 ;
	}
	
	/**
	 * Get Media file Stream using these parameters 
	 */
	@Override
	public InputStream getMediaFileStream (UserInfo userInfo, Long docId, Long mediaFileId, String fileType, String extn, int offset) throws Exception {
		// Reads the media's own stored file when it has a unique key and no parent mapping;
		// otherwise it serves the parent media's file from the parent owner's store. A media with
		// a parent mapping therefore resolves to its parent's content even if it has its own key.
		MediaFilesInfo mediaFilesInfo		= getMediaFileInfo( userInfo, mediaFileId );
		// Media info comes from the cache-only getMediaFileInfo(UserInfo, Long).
		Long           uniqueId 			= (Long)mediaFilesInfo.get("UNIQUE_KEY_ID");
		
		Map mappingInfo = getMediaMappingInfo (userInfo.getResourceSpace(), mediaFileId);
		Long parentMediaFileId = (mappingInfo != null)?(Long)mappingInfo.get("PARENT_MEDIA_FILE_ID"):null;
		InputStream is;
		if ( parentMediaFileId == null && uniqueId != null ) {
			StoreFactory factory			= StoreFactory.getInstance();
			Store        store				= factory.getMediaFileStore(userInfo, mediaFileId);
			is                        		= store.read(mediaFileId, fileType, extn, docId.toString(), offset);
		} else {
			// This branch needs a mapping row carrying PARENT_MEDIA_FILE_SPACE_ID.
			UserInfo  parentOwnerInfo       = userInfo;
			String parentMediaFileSpaceId = (String)mappingInfo.get( "PARENT_MEDIA_FILE_SPACE_ID" );
			// A parent in another space is resolved by parsing the space id as a number and
			// looking up that user; for the same space, the caller's UserInfo is reused.
			if ( ! parentMediaFileSpaceId.equals( userInfo.getResourceSpace() ) ) {
				parentOwnerInfo = AuthSettings.getUserClass().getUserInfo( Long.valueOf( Long.parseLong( parentMediaFileSpaceId ) ) );
			}
			// The parent's own PARENT_ID, not docId, is passed to read for the parent's content.
			MediaFilesInfo        parentMediaInfo	= getMediaFileInfo( parentOwnerInfo.getResourceSpace(), parentMediaFileId ); 
			Long           parentDocId       		= (Long)parentMediaInfo.get( "PARENT_ID" );
			StoreFactory factory			= StoreFactory.getInstance();
			Store        store				= factory.getMediaFileStore(parentOwnerInfo, parentMediaFileId);
			is                        		= store.read(parentMediaFileId, fileType, extn, parentDocId.toString(), offset);
			logger.log(Level.INFO, "Read Media file from parent document parentDocId: {0} parentAudioOwnerId {1}", new String[] {parentDocId.toString(), parentMediaFileSpaceId});
		}
		// A null stream is only logged at SEVERE and is still returned, so callers must handle
		// null.
		if ( is == null ) {
			logger.log(Level.SEVERE, "Media content is NULL. OwnerId {0} docId {1} audioId {2}", new Object[] {userInfo.getResourceSpace(),docId.toString(), mediaFileId.toString()});
		}
		return is;
	}
	
	@Override
	public SelectQuery getMediaQuery(UserInfo ownerInfo, Long docId) {
		
		// Builds the query without running it, matching rows whose AUTHOR_NAME equals the owner's
		// resource space and whose PARENT_ID is the document.
		SelectQuery query = new SelectQueryImpl(Table.getTable("MediaFiles"));
		query.addSelectColumn(Column.getColumn("MediaFiles", "*"));
		Criteria cri = getMediaFilesCriteria(ownerInfo, docId);
		query.setCriteria(cri);
		return query;
	}
	
	private Criteria getMediaFilesCriteria(UserInfo ownerInfo, Long docId) {
		// AUTHOR_NAME is compared with the resource space; copyMediaMeta writes the resource space
		// there, while createMediaFileRow writes the creator id.
		Criteria cri = new Criteria(Column.getColumn("MediaFiles", "AUTHOR_NAME"), ownerInfo.getResourceSpace(), QueryConstants.EQUAL);
		cri = cri.and(new Criteria(Column.getColumn("MediaFiles", "PARENT_ID"),docId, QueryConstants.EQUAL));
		return cri;
	}
	
	@Override
	public Map getMediaMappingInfo(String dbSpace, Long mediaFileId) throws Exception {
		
		// Returns the mapping row as a map, or null when the media has none; callers treat null as
		// having no parent.
		Row mappingRow = QueryUtil.getRow("MediaFileMapping", new Criteria(Column.getColumn("MediaFileMapping",
				"MEDIA_FILE_ID"), mediaFileId, QueryConstants.EQUAL),dbSpace);
		if (mappingRow != null) {
			return QueryUtil.getRowAsMap(mappingRow);
		}
		return null;
	}
	
	@Override
	public boolean copyMedia(UserInfo userInfo, UserInfo srcUserInfo, Long oldProjectId, Long newProjectId, Long oldMediaId, Long newMediaId, String clientKey) throws Exception {
		// Copies stored content from one media into an existing destination row. The old media is
		// read through the source user's store and newMediaId is rewritten by updateMediaFile with
		// writeToDFS true. Returns true only after a successful write; false when the old info is
		// missing, newMediaId is null or the source stream is null.
		logger.log(Level.INFO, "Copy Media :::::::::: oldMediaId :: :::: {0}", new String[]{String.valueOf(oldMediaId)});
		Map oldMediaInfo=getMediaFileInfo(srcUserInfo,oldMediaId);
		if (oldMediaInfo != null && newMediaId != null) {
			String mediaFileName = (String) oldMediaInfo.get("MEDIA_FILE_NAME");
			String fileTypeStr = (String) oldMediaInfo.get("FILE_TYPE");
			// FILE_TYPE must be a numeric string; a non-numeric value throws before any stream is
			// opened.
			int mediaType = Integer.parseInt(fileTypeStr);
			String fileExtension = (String) oldMediaInfo.get("FILE_EXTN");
			StoreFactory factory = StoreFactory.getInstance();
			Store store = factory.getMediaFileStore(srcUserInfo, oldMediaId);
			InputStream is = store.read(oldMediaId, fileTypeStr, fileExtension, String.valueOf(oldProjectId));
			if (is != null) {
				try {
					int parentMediaType = ParentMediaType.DOCUMENT.getParentMediaType();
					// Size -1 makes writeMediaFile store the byte count actually written; the
					// parent type is fixed to DOCUMENT and the parent id is the new project id as
					// a string.
					MediaFileVO mediaFileVO = new MediaFileVO(mediaType, mediaFileName, fileExtension, -1L, String.valueOf(newProjectId), parentMediaType, is);
					// closeStream false leaves the stream open for the finally block, which closes
					// it whether the write succeeds or fails.
					MediaFilesInfo mediaFilesInfo = updateMediaFile(userInfo, newMediaId, mediaFileVO, true,false);
					if (MediaFileType.VIDEO.getMediaFileType() == mediaType) {
						// For video, the new key is fetched separately and the stored path rebuilt
						// from the returned info's type, extension and sub path to generate a
						// preview.
						Row row = StoreUtil.getUniqueKeyData(userInfo, newMediaId, "MediaFiles", "MEDIA_FILE_ID");
						String uniqueKey = ( String ) row.get("UNIQUE_KEY");
						String subPath = (String) mediaFilesInfo.get("DFS_SUB_PATH" );
						String filePath = StoreUtil.constructPath(String.valueOf(uniqueKey), (String) mediaFilesInfo.get("FILE_TYPE"), (String) mediaFilesInfo.get("FILE_EXTN"), subPath);
						VideoUtil.generatePreview(String.valueOf(newMediaId), (String) mediaFilesInfo.get("BLOCK_ID"), filePath, (String) mediaFilesInfo.get("DFS_RESOURCE_ID"), (Long) mediaFilesInfo.get("SIZE"), (String) mediaFilesInfo.get("FILE_EXTN"), String.valueOf(newProjectId), userInfo.getResourceSpace());
					}
				} catch(Exception e)
				{
					// Any failure in writing or previewing is logged at INFO and replaced by a new
					// exception carrying only a fixed message, so callers do not receive the
					// cause.
					logger.log(Level.INFO, "Exception while copy media oldMediaId - {0}, newMediaId - {1}, Exception - {2}",new String[]{String.valueOf(oldMediaId),String.valueOf(newMediaId),IOUtil.getExceptionAsString(e)});
					throw new Exception("Media Upload Failed");
				} finally {
					is.close();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public String deleteLibraryMedias(String[] mediaIds, int prodType, boolean isOauth) throws Exception {
		return null;
	}

	@Override
	public void renameMediaName(String dbSpace, String fileName,Long mediaFileId) throws Exception {
		// Changes only MEDIA_FILE_NAME, through the cache update path, leaving stored content
		// untouched.
		logger.log(Level.INFO, "Updating Media File Name for Media File Id: {0}, DBSpace - {1}", new String[] {String.valueOf(mediaFileId), dbSpace });
		Criteria cri = new Criteria(Column.getColumn("MediaFiles", "MEDIA_FILE_ID"), mediaFileId, QueryConstants.EQUAL);
		Map<String, Object> values = new HashMap<>();
		values.put("MEDIA_FILE_NAME", fileName);
		CacheQueryUtil.update("MediaFiles", cri, values, dbSpace);
	}

	@Override
	public Map<Long, Long> copyMediasMeta(UserInfo userInfo, UserInfo srcUserInfo, Long srcProjectId,  Long destProjectId, Map<String, Long> clientMediaKeyMapping) throws Exception {
		// Creates destination metadata for a project copy and returns source id to new id. It
		// builds a VO per source media, inserts the MediaFiles rows, then inserts mapping rows
		// pointing at each source's root parent. Only the values of clientMediaKeyMapping are
		// read, as source media ids. Content is not copied here; mediaDFSCopy copies it using
		// these mapping rows.
		logger.log(Level.INFO, "Starting the process of copying media metadata. SrcEditionID :{0}, DestEditionID :{1}, SrcUserId :{2}, DestUserId :{3}, SrcProjectID :{4}, DestProjectID :{5} ", new String[] { srcUserInfo.getResourceSpace(), userInfo.getResourceSpace(), srcUserInfo.getCreatorId(), userInfo.getCreatorId(), String.valueOf(srcProjectId), String.valueOf(destProjectId) });
		try {
			Map<Long, MediaFileVO> mediaFileVOSMap = createMediaFileVOS(userInfo , srcUserInfo , clientMediaKeyMapping, srcProjectId , destProjectId );
			// When no source row is found, the method logs at SEVERE and returns null rather than
			// an empty map.
			if(!mediaFileVOSMap.isEmpty( ) ) {
				Map<Long,Row> mediaFileRowsMap = createMediaFileRows (userInfo, mediaFileVOSMap);
				Persistence persistence = GraphicsPersistence.getInstance().getPersistence(userInfo.getResourceSpace());
				DataObject mediaDataObject = persistence.constructDataObject();
				DataObject mediaMappingDataObject = persistence.constructDataObject();
				for (Row row : mediaFileRowsMap.values()) {
					mediaDataObject.addRow(row);
				}
				// MediaFiles rows are added before the key mapping is built, because the new ids
				// are read from those rows after the add.
				persistence.add(mediaDataObject);
				//<source Id, Destination Id>
				Map<Long,Long> mediaKeyMapping = getMediaKeyMapping(mediaFileRowsMap);
				logger.log(Level.INFO, "Source and Dest MediaKey Mapping. SrcEditionID :{0}, DestEditionID :{1}, SrcUserId :{2}, DestUserId :{3}, SrcProjectID :{4}, DestProjectID :{5} ,MediaKeyMapping:{6}", new String[] { srcUserInfo.getResourceSpace(),  userInfo.getResourceSpace(), srcUserInfo.getCreatorId(), userInfo.getCreatorId(), String.valueOf(srcProjectId), String.valueOf(destProjectId), String.valueOf(mediaKeyMapping) });
				ArrayList<Row> mediaFileMappingRows = createMediaFileMappingRows (mediaFileVOSMap,mediaKeyMapping);
				for(Row row: mediaFileMappingRows ) {
					mediaMappingDataObject.addRow(row);
				}
				// Mapping rows are added in a second call, once their MEDIA_FILE_ID values are
				// known.
				persistence.add(mediaMappingDataObject);
				
				return mediaKeyMapping;
			}
			else {
				logger.log(Level.SEVERE, "mediaFileVOsMap is empty. SrcEditionID :{0}, DestEditionID :{1}, SrcUserId :{2}, "
						+ "DestUserId :{3}, SrcProjectID :{4}, DestProjectID :{5} clientKeyMapping :{6}", new String[] { srcUserInfo.getResourceSpace(),  userInfo.getResourceSpace(), srcUserInfo.getCreatorId(), userInfo.getCreatorId(), String.valueOf(srcProjectId), String.valueOf(destProjectId), String.valueOf(clientMediaKeyMapping) });
			}
			}catch(Exception ex) {
				// Errors are logged with both spaces, creators and projects, then rethrown
				// unchanged.
				logger.log(Level.SEVERE, "Exception occurred while coping media metadata. SrcEditionID :{0}, DestEditionID :{1}, SrcUserId :{2}, DestUserId :{3}, SrcProjectID :{4}, DestProjectID :{5}" +
						".Exception :{6}", new String[] { srcUserInfo.getResourceSpace(),  userInfo.getResourceSpace(), srcUserInfo.getCreatorId(), userInfo.getCreatorId(), String.valueOf(srcProjectId), String.valueOf(destProjectId), IOUtil.getExceptionAsString(ex) });
				throw ex;
			}
			
			return null;
	}
	
	
	public Map<Long, MediaFileVO> createMediaFileVOS (UserInfo userInfo, UserInfo srcUserInfo , Map <String, Long> clientMediaKeyMapping , Long srcProjectId, Long destProjectId ) throws Exception{
		// Loads the source rows and their mapping rows in one joined query in the source space,
		// then builds one metadata-only VO per row found, keyed by source media id. Requested ids
		// with no source row are absent, so the result can be smaller than clientMediaKeyMapping.
		logger.log(Level.INFO, "Creating mediaFileVOS. Edition Id: {0}, UserId: {1}, project Id: {2}", new String[] {userInfo.getResourceSpace(), userInfo.getCreatorId(), String.valueOf(destProjectId)});
		Map <Long , MediaFileVO> mediaFileVOSMap = new HashMap<Long , MediaFileVO>();
		DataObject srcMediaInfoAndFileMappingDO = getMediaFileInfosWithParentId(srcUserInfo.getResourceSpace(), clientMediaKeyMapping.values().toArray(new Long[0]));
		Map <Object , Map<String,Object>>  srcMediaInfosMap = QueryUtil.getRowsAsMapOfMap(srcMediaInfoAndFileMappingDO.getRows("MediaFiles"),"MEDIA_FILE_ID");
		Map <Object , Map<String,Object>>  srcMediaFileMappingInfosMap = QueryUtil.getRowsAsMapOfMap(srcMediaInfoAndFileMappingDO.getRows("MediaFileMapping"),"MEDIA_FILE_ID");
		// Iterates the rows actually returned, so the null branch below runs only if the map holds
		// a null value.
		for(Map.Entry<Object, Map<String, Object>> data : srcMediaInfosMap.entrySet()) {
			Long srcMediaFileKey  = (Long) data.getKey();
			Map<String, Object>  srcMediaFileInfo = data.getValue();
			MediaFileVO mediaFileVO;
			if(srcMediaFileInfo != null) {
				mediaFileVO = createMediaFileVO(srcUserInfo, srcMediaFileInfo, srcMediaFileMappingInfosMap, srcMediaFileKey, destProjectId);
				mediaFileVOSMap.put(srcMediaFileKey, mediaFileVO);
			}
			else {
				logger.log(Level.SEVERE, "Source media info is null for the MediaKey. SrcEditionId:{0}, DestEditionId:{1}, SrcProjectId:{2}, DestProjectId:{3}, MediaId:{4}", new String[] { srcUserInfo.getResourceSpace(), userInfo.getResourceSpace(), String.valueOf(srcProjectId), String.valueOf(destProjectId), String.valueOf(srcMediaFileKey) });
			}
		}
		
		
		return mediaFileVOSMap;
	}
	
	public MediaFileVO createMediaFileVO(UserInfo srcUserInfo, Map<String, Object> srcMediaFileInfo,Map <Object , Map<String,Object>>  srcMediaFileMappingInfosMap, Long  srcMediaFileKey, Long destProjectId) {
		Map <String , Object> srcMediaParentInfo=null;
		// PARENT_TYPE is unboxed to int, so a null value throws; FILE_TYPE is parsed from its
		// string form.
		int parentMediaType = (int) srcMediaFileInfo.get("PARENT_TYPE");
		// The null last argument leaves the VO without a stream, so it carries metadata only; its
		// size comes from the source row and its parent id is the destination project id.
		MediaFileVO mediaFileVO = new MediaFileVO(Integer.parseInt((String)srcMediaFileInfo.get("FILE_TYPE")), String.valueOf(srcMediaFileInfo.get("MEDIA_FILE_NAME")), String.valueOf(srcMediaFileInfo.get("FILE_EXTN")), (Long) srcMediaFileInfo.get("SIZE"), String.valueOf(destProjectId), parentMediaType, null);
		// The parent is resolved as in copyMediaMeta: a source that has a mapping passes on its
		// own parent id and space, otherwise the source becomes the parent. Example: source 30
		// mapped to (10, S1) yields (10, S1), and unmapped source 30 in S2 yields (30, S2).
		if(srcMediaFileMappingInfosMap != null && srcMediaFileMappingInfosMap.containsKey(srcMediaFileKey)) {
			srcMediaParentInfo = srcMediaFileMappingInfosMap.get(srcMediaFileKey);
			mediaFileVO.setParentMediaFileId(String.valueOf(srcMediaParentInfo.get("PARENT_MEDIA_FILE_ID")));
			mediaFileVO.setParentMediaFileOwner(String.valueOf(srcMediaParentInfo.get("PARENT_MEDIA_FILE_SPACE_ID")));
		}
		else {
			mediaFileVO.setParentMediaFileId(String.valueOf(srcMediaFileKey));
			mediaFileVO.setParentMediaFileOwner(srcUserInfo.getResourceSpace());
		}
		
		return mediaFileVO;
	}
	
	
	//<SrcId,Destination Row>
	public Map<Long,Row> createMediaFileRows (UserInfo userInfo, Map<Long, MediaFileVO> mediaFileVOSMap ) throws Exception{
		// Keyed by source media id, so getMediaKeyMapping can pair each source with the id
		// generated for its row.
		Map<Long,Row> mediaFileRowsMap = new HashMap< Long,Row >();
		for(Map.Entry<Long, MediaFileVO> entry : mediaFileVOSMap.entrySet()) {
			Row mediaFileRow = createMediaFileRow(userInfo, entry.getValue());
			mediaFileRowsMap.put(entry.getKey(), mediaFileRow);
		}
		return mediaFileRowsMap;
	}
	
	
	
	public Row createMediaFileRow(UserInfo userInfo, MediaFileVO mediaFileVO) throws Exception {
		// Builds an unsaved MediaFiles row without MEDIA_FILE_ID; the id can be read from the row
		// only after it has been added. AUTHOR_NAME is the creator id, and each call obtains a
		// unique key id from StoreUtil for the user's space.
		Row row = new Row("MediaFiles");
		row.set("AUTHOR_NAME", userInfo.getCreatorId());
		row.set("MEDIA_FILE_NAME", mediaFileVO.getMediaFileName());
		row.set("FILE_TYPE", mediaFileVO.getMediaFileType());
		row.set("FILE_EXTN", mediaFileVO.getMediaFileExtn());
		row.set("UPLOADED_DATE", System.currentTimeMillis());
		row.set("SIZE", mediaFileVO.getMediaFileSize());
		row.set("PARENT_ID", mediaFileVO.getParentId());
		row.set("PARENT_TYPE", mediaFileVO.getParentType());
		long uniqueKeyID = StoreUtil.getUniqueKeyId(userInfo.getResourceSpace());
		row.set("UNIQUE_KEY_ID",uniqueKeyID);
		return row; 
	}
	
	
	//SrcID => destID
	public Map<Long, Long> getMediaKeyMapping(Map<Long, Row> mediaFileRows) {
		// Must run after the rows are added, since it reads MEDIA_FILE_ID from each row. Example:
		// {30: row whose id became 501} gives {30: 501}.
		Map<Long, Long> mediaKeyMapping =  new HashMap<>();
		for(Map.Entry<Long, Row> entry : mediaFileRows.entrySet()) {
			mediaKeyMapping.put(entry.getKey(), (Long)entry.getValue().get("MEDIA_FILE_ID"));
		}
		return mediaKeyMapping;
	}
	
	public ArrayList<Row> createMediaFileMappingRows (Map<Long, MediaFileVO> mediaFileVOSMap, Map<Long,Long> mediaKeymapping ){
		// One mapping row per VO. The destination id is looked up by source key, so the VO map and
		// the key mapping must share the same source keys.
		ArrayList<Row> mediaFileMappingRows = new ArrayList<Row>();
		for(Map.Entry<Long, MediaFileVO> data: mediaFileVOSMap.entrySet()) {
			Long srcMediaKey = data.getKey();
			Long destMediaKey = mediaKeymapping.get(srcMediaKey);
			Row row = createMediaFileMappingRow(destMediaKey, data.getValue().getParentMediaFileId(), data.getValue().getParentMediaFileOwner() );
			mediaFileMappingRows.add(row);
		}
		return mediaFileMappingRows;
	}
	
	
	
	public Row createMediaFileMappingRow(Long mediaKey, String parentMediaFileId, String parentMediaFileSpaceId){
		// Parent id and space are set as the strings carried by the VO.
		Row row = new Row("MediaFileMapping");
		row.set("MEDIA_FILE_ID",mediaKey);
		row.set("PARENT_MEDIA_FILE_ID", parentMediaFileId);
		row.set("PARENT_MEDIA_FILE_SPACE_ID", parentMediaFileSpaceId);
		return row;
	}
	

	@Override
	public void mediaDFSCopy(UserInfo userInfo, Long destProjectId) throws Exception {
		// Copies stored content into the destination project's media. populateMediaMaps groups
		// them by source space and source project, a UserInfo is built for each source space, and
		// dfsMediaCopyHandling runs once per source project.
		logger.log(Level.INFO, ":::MediaDFSCopy Method called::: Edition Id: {0}, User Id: {1}, Project Id: {2}", new String[]{userInfo.getResourceSpace(), userInfo.getCreatorId(), String.valueOf(destProjectId)});
		try {
			DataObject mediaFilesInfoDataObject = getMediaFileInfosWithParentId(userInfo.getResourceSpace(), destProjectId); 
			Map<String,Set<Long>> srcEditionMap = new HashMap <String,Set<Long>>();
			Map<Long,Map<Long,Long >> srcProjectMap = new HashMap<Long, Map<Long,Long>>();
			populateMediaMaps(userInfo, srcEditionMap, srcProjectMap, mediaFilesInfoDataObject, destProjectId);
			for(Map.Entry<String,Set<Long>> srcEditionMapData: srcEditionMap.entrySet()) {
				String srcEditionId = srcEditionMapData.getKey();
				// The source user is built from the edition id alone, used as both DFS owner space
				// and resource space.
				UserInfo srcUserInfo = new UserInfo();
				srcUserInfo.setDFSOwnerSpace(srcEditionId);
				srcUserInfo.setResourceSpace(srcEditionId);
				for(Long srcProjectId : srcEditionMapData.getValue()) {
					// srcProjectMap.get(srcProjectId) gives the source-to-destination media pairs
					// for that project.
					dfsMediaCopyHandling(userInfo, srcUserInfo, srcProjectMap.get(srcProjectId), mediaFilesInfoDataObject,srcProjectId,destProjectId);
				}
			}
		}catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception occurred while copying media streams. Edition Id: {0}, User Id: {1}, Project Id: {2}. Exception : {3} ", new String[] { userInfo.getResourceSpace() , userInfo.getCreatorId(), String.valueOf(destProjectId) , IOUtil.getExceptionAsString(ex) });
			throw ex;
		}
	}

	
	public void populateMediaMaps (UserInfo userInfo, Map<String,Set<Long>> srcEditionMap, Map<Long,Map<Long,Long >> srcProjectMap, DataObject mediaFilesInfoDataObject, Long projectId) throws Exception {
		logger.log(Level.INFO, "Initiating the process to populate maps for Edition, Project. Edition ID: {0}, User Id: {1},  Project Id: {2}", new String[]{userInfo.getResourceSpace(),  userInfo.getCreatorId(), String.valueOf(projectId)});
		// Fills the two caller-supplied maps: srcEditionMap as source space to source project ids,
		// and srcProjectMap as source project id to (source media id to destination media id).
		// Example: destination 501 mapped to 101 in E1 and 502 mapped to 102 in E1, where 101 has
		// PARENT_ID 7 and 102 has PARENT_ID 8, give {E1: {7, 8}} and {7: {101: 501}, 8: {102:
		// 502}}.
		Map<Object, Map<String, Object>> mediaFileInfos = QueryUtil.getRowsAsMapOfMap(mediaFilesInfoDataObject.getRows("MediaFiles"),"MEDIA_FILE_ID");
		Map<Object,Map<String,Object>> mediaFileMappingInfos = QueryUtil.getRowsAsMapOfMap(mediaFilesInfoDataObject.getRows("MediaFileMapping"),"MEDIA_FILE_ID");
		Map<String,Map<Long,Long >> parentEditionWiseMediaMap = new HashMap <String, Map<Long,Long >>();
		for(Map.Entry<Object,Map<String,Object>> mediaInfo: mediaFileInfos.entrySet()) {
			Long destMediaId = (Long) mediaInfo.getKey();
			// Every destination media row needs a mapping row here; its parent id and space name
			// the source.
			Map<String,Object>  mediaFileMappingInfo  = mediaFileMappingInfos.get(destMediaId);
			Long srcMediaId = (Long) mediaFileMappingInfo.get("PARENT_MEDIA_FILE_ID");
			String srcEditionId = String.valueOf(mediaFileMappingInfo.get("PARENT_MEDIA_FILE_SPACE_ID"));
			// If two destination media share the same source media in the same space, the later
			// one replaces the earlier in this map.
			parentEditionWiseMediaMap.computeIfAbsent(srcEditionId, k -> new HashMap<Long, Long>()).put(srcMediaId,destMediaId);
		}
		logger.log(Level.INFO," Parent Edition wise mediaMap size : {0}, map : {1}", new String[] {String.valueOf(parentEditionWiseMediaMap.size()), String.valueOf(parentEditionWiseMediaMap)} );
		for(String srcEditionId : parentEditionWiseMediaMap.keySet()) {
			Set<Long> srcProjectIds = new HashSet<Long>();
			Map<Long,Long> mediaIdsMap = parentEditionWiseMediaMap.get(srcEditionId);
			Long[] srcMediaIds = mediaIdsMap.keySet().toArray(new Long[0]);
			// One query per source space fetches the parent rows, whose PARENT_ID is the source
			// project.
			Map<Object, Map<String, Object>> parentMediaFileInfos = getParentMediaMetaInfo (srcEditionId, srcMediaIds);
			for(Long srcMediaId : srcMediaIds) {
				Map <String , Object> parentMediaFileInfo = parentMediaFileInfos.get(srcMediaId);
				Long  srcProjectId =(Long) parentMediaFileInfo.get("PARENT_ID");
				srcProjectIds.add(srcProjectId);
				srcProjectMap.computeIfAbsent(srcProjectId, k -> new HashMap<Long, Long>()).put(srcMediaId,mediaIdsMap.get(srcMediaId));
			}
			srcEditionMap.put(srcEditionId,srcProjectIds);
		}
		
		logger.log(Level.INFO, "populated Map sizes - Edition Map: {0}, Project Map: {1}", new String[]{ String.valueOf(srcEditionMap.size()),  String.valueOf(srcProjectMap.size())} );
	}

	public Map getParentMediaMetaInfo(String dbSpace, Long[] mediaIds) throws Exception {
		// Same lookup as getMediaMetaInfo but for an explicit space, keyed by MEDIA_FILE_ID.
		Criteria cri = new Criteria (new Column ("MediaFiles", "MEDIA_FILE_ID"),mediaIds, QueryConstants.IN);
		return QueryUtil.getRowsAsMapOfMap ("MediaFiles", cri, "MEDIA_FILE_ID", dbSpace);
	}
	
	
	/*
	 * To Move the DFS to new Destination
	 */
	public void dfsMediaCopyHandling (UserInfo destUserInfo, UserInfo srcUserInfo, Map<Long,Long> mediaKeyMapping, DataObject mediaFileDataObject, Long srcProjectId, Long destProjectId) throws Exception{
		// Order matters: content is read and written first, mapping rows are removed only for
		// media actually written, and previews run last on the written videos. Media whose source
		// stream was null keep their mapping row and are left out of every later step.
		logger.log(Level.INFO,"Initiating the process for DFS copy. SrcEdition Id: {0}, DestEdition Id: {1}, SrcUser Id: {2}, DestUser Id: {3}, SrcProject Id: {4}, DestProject Id: {5}." , new String[] { srcUserInfo.getResourceSpace(), destUserInfo.getResourceSpace(), srcUserInfo.getCreatorId(), destUserInfo.getCreatorId(), String.valueOf(srcProjectId), String.valueOf(destProjectId) });
		try {
			Map <Object , Map<String,Object>> mediaFileInfos = QueryUtil.getRowsAsMapOfMap(mediaFileDataObject.getRows("MediaFiles"),"MEDIA_FILE_ID");
			// mediaFileInfos holds the destination rows, from which each copy's type and extension
			// are taken.
			Map <Long, DFSContentMap > dfsContentMapList = getDFSMapList( srcUserInfo,destUserInfo,  mediaKeyMapping, mediaFileInfos, srcProjectId, destProjectId);
			if(!dfsContentMapList.isEmpty()) {
				logger.log(Level.INFO, "Initiating the process for DFS copy. MediaIds : {0}.", new String[] { String.valueOf(dfsContentMapList.keySet()) });
				Store destMediaStore = StoreFactory.getInstance().getMediaFileStore( destUserInfo, dfsContentMapList.keySet().toArray(new Long[0]));
				// All streams are written in one writeAtomicContent call under the destination
				// project id.
				destMediaStore.writeAtomicContent( destUserInfo, null, new ArrayList<>( dfsContentMapList.values() ), String.valueOf(destProjectId));
				// After this, these media's mapping rows no longer count in isMediaFilesCopied.
				removeMediaFilesMapping(  destUserInfo, mediaFileDataObject,  dfsContentMapList.keySet().toArray(new Long[0]) , destProjectId);
				generatePreview ( destUserInfo,  new ArrayList<>( dfsContentMapList.values() ), destProjectId);
			}
		}catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception occurred while coping DFS. SrcEdition Id: {0}, DestEdition Id: {1}, SrcUser Id: {2}, DestUser Id: {3}, SrcProject Id: {4}, DestProject Id: {5}. Exception :{6}",  new String[] { srcUserInfo.getResourceSpace(), destUserInfo.getResourceSpace(), srcUserInfo.getCreatorId(), destUserInfo.getCreatorId(), String.valueOf(srcProjectId), String.valueOf(destProjectId) , IOUtil.getExceptionAsString(ex)});
			throw ex;
		}
		
	}
	
	private Map<Long, DFSContentMap> getDFSMapList(UserInfo srcUserInfo, UserInfo destUserInfo, Map<Long, Long> mediaKeyMapping, Map<Object, Map<String, Object>> mediaFileInfos, Long srcProjectId, Long destProjectId) throws Exception{
		logger.log(Level.INFO,"::::Initiating DFSContentMap list creation::::SrcEdition Id: {0}, DestEdition Id: {1}, SrcUser Id: {2}, DestUser Id: {3}, SrcProject Id: {4}, DestProject Id: {5}",new String[] { srcUserInfo.getResourceSpace(), destUserInfo.getResourceSpace(), srcUserInfo.getCreatorId(), destUserInfo.getCreatorId(), String.valueOf(srcProjectId), String.valueOf(destProjectId) });
		try {
			// One source store serves all reads. Each source media's content is read with the
			// source project id and wrapped in a DFSContentMap keyed by its destination id, with
			// the destination row's type and extension.
			Store srcMediaStore = StoreFactory.getInstance().getMediaFileStore( srcUserInfo,  mediaKeyMapping.keySet().toArray(new Long[0]));
			Map<Long, DFSContentMap > dfsContentMapList = new HashMap<Long, DFSContentMap >();
			for(Long srcMediaId : mediaKeyMapping.keySet()) {
				Long destMediaId = mediaKeyMapping.get(srcMediaId);
				Map<String,Object> mediaInfo = mediaFileInfos.get(destMediaId);
				String fileType = String.valueOf(mediaInfo.get("FILE_TYPE"));
				String fileExtn = String.valueOf(mediaInfo.get("FILE_EXTN"));
				InputStream is = srcMediaStore.read(srcMediaId, fileType, fileExtn, String.valueOf(srcProjectId));
				// A null stream is logged and the media left out, so the result can be smaller
				// than the mapping, or empty.
				if(is != null) {
					DFSContentMap dfsContentMap = new DFSContentMap(destMediaId, null, is, fileExtn,fileType);
					dfsContentMapList.put(destMediaId, dfsContentMap);
				}
				else {
					logger.log(Level.SEVERE, "Inputstream is null for the given mediaId.EditionId : {0}, UserId : {1}, ProjectId : {2}, MediaId : {3}", new String[] { srcUserInfo.getResourceSpace(), srcUserInfo.getCreatorId(), String.valueOf(srcProjectId) , String.valueOf(srcMediaId) });
				}
			}
			return dfsContentMapList ;
		}catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception occurred while creating creating DFSContentMap List.SrcEdition Id: {0}, DestEdition Id: {1}, SrcUser Id: {2}, DestUser Id: {3}, SrcProject Id: {4}, DestProject Id: {5}.Exception : {6}",new String[] { srcUserInfo.getResourceSpace(), destUserInfo.getResourceSpace(), srcUserInfo.getCreatorId(), destUserInfo.getCreatorId(), String.valueOf(srcProjectId), String.valueOf(destProjectId), IOUtil.getExceptionAsString(ex) });
			throw ex;
		}
	}
	
	/**
	 * Picks content maps whose type parses to the video type number and returns their resource
	 * ids, which generatePreview uses as media ids.
	 */
	private ArrayList<Long> getVideoIds(List<DFSContentMap> contentMapList) {
		ArrayList<Long> videosIds =  new ArrayList <Long>();
		for(DFSContentMap contentMap : contentMapList) {
			if(MediaFileType.VIDEO.getMediaFileType() == Integer.parseInt(contentMap.getFileType())) {
				videosIds.add(contentMap.getResourceId());
			}
		}
		return videosIds;
	}
	
	
	private void generatePreview (UserInfo userInfo, List<DFSContentMap> contentMapList, Long projectId) throws Exception {
		// Loads rows with unique keys for the written videos in the user's space, rebuilds each
		// stored path from key, type, extension and sub path, and starts a preview. The first
		// failure is logged and rethrown, skipping the remaining videos.
		ArrayList<Long> mediaIds = getVideoIds(contentMapList);
		logger.log(Level.INFO, "Total number of video IDS:{0}", new Integer[]{mediaIds.size()});
		if(!mediaIds.isEmpty()) {
			logger.log(Level.INFO, "Initiating the process for generating preview. Edition Id : {0}, User Id : {1}, Project Id : {2}, MediaIds : {3}", new String[]{userInfo.getResourceSpace(),  userInfo.getCreatorId(), String.valueOf(projectId), mediaIds.toString()});
			try {
				DataObject mediaFileInfos = getMediaFileInfoWithUniqueKeys( userInfo,  new HashSet<Long>(mediaIds));
				for(Long mediaId : mediaIds) {
					logger.log(Level.INFO, "Initiating the process for generating video preview. Edition Id : {0}, User Id : {1}, Project Id : {2}, Media Id: {3}", new String[]{userInfo.getResourceSpace(),  userInfo.getCreatorId(), String.valueOf(projectId), String.valueOf(mediaId)});
					Criteria mediaCriteria = new Criteria(new Column("MediaFiles", "MEDIA_FILE_ID"), mediaId, QueryConstants.EQUAL);
					// The media row and then its unique key row are taken from the prefetched
					// DataObject rather than queried again.
					Row mediaRow = mediaFileInfos.getRow("MediaFiles", mediaCriteria) ;
					Criteria uniqueKeyCriteria = new Criteria(new Column("UniqueKeys", "UNIQUE_KEY_ID"), mediaRow.get("UNIQUE_KEY_ID"), QueryConstants.EQUAL);
					Row uniqueKeyRow = mediaFileInfos.getRow("UniqueKeys", uniqueKeyCriteria) ;
					String uniqueKey =( String ) uniqueKeyRow.get("UNIQUE_KEY");
					String subPath = String.valueOf(mediaRow.get("DFS_SUB_PATH" ));
					String filePath = StoreUtil.constructPath(String.valueOf(uniqueKey), String.valueOf(mediaRow.get("FILE_TYPE")), String.valueOf(mediaRow.get("FILE_EXTN")), subPath);
					// The row's PARENT_ID is passed to the preview as the project id.
					VideoUtil.generatePreview( String.valueOf(mediaId), (String) mediaRow.get("BLOCK_ID"), filePath, String.valueOf(mediaRow.get("DFS_RESOURCE_ID")), (Long) mediaRow.get("SIZE"), (String) mediaRow.get("FILE_EXTN"), String.valueOf(mediaRow.get("PARENT_ID")), userInfo.getResourceSpace() );
				}
			}catch(Exception ex) {
				logger.log(Level.SEVERE, "Exception Occurred while Generating Preview. Edition Id : {0}, User Id : {1}, Project Id : {2}. Exception : {3}", new String[]{ userInfo.getResourceSpace(),  userInfo.getCreatorId(), String.valueOf(projectId), IOUtil.getExceptionAsString(ex) });
				throw ex;
			}
		}
	}
	
	public void removeMediaFilesMapping( UserInfo userInfo, DataObject mediaFileDataObject, Long[] mediaIds, Long projectId) throws Exception{	
		// Deletes matching mapping rows from the in-memory DataObject, then saves the whole
		// DataObject with persistence.update. Any other pending changes in it are saved too, and
		// mapping rows for ids not in the list stay.
		logger.log(Level.INFO, "Initiating the process for Deleting MediaFilesMapping. Edition Id : {0}, User Id : {1}, Project Id : {2}, MediaIds : {3}", new String[]{userInfo.getResourceSpace(),  userInfo.getCreatorId(), String.valueOf(projectId),  Arrays.toString(mediaIds)});
		try {
			Criteria cri = new Criteria(new Column("MediaFileMapping", "MEDIA_FILE_ID"), mediaIds , QueryConstants.IN);
			mediaFileDataObject.deleteRows("MediaFileMapping", cri);
			Persistence persistence = GraphicsPersistence.getInstance().getPersistence(userInfo.getResourceSpace());
			persistence.update(mediaFileDataObject);
		}catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception occurred while DeletingMediaFileMapping Rows. Edition Id : {0}, User Id : {1}, Project Id : {2}, MediaIds : {3}. Exception : {4}", new String[]{userInfo.getResourceSpace(),  userInfo.getCreatorId(), String.valueOf(projectId), Arrays.toString(mediaIds), IOUtil.getExceptionAsString(ex) });
			throw ex;
		}
	}
}
