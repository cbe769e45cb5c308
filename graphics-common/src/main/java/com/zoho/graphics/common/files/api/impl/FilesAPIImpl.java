/*
 * Keeps file metadata rows for one configurable file table and its mapping table, and moves file
 * content through a Store obtained from StoreFactory. setResourceFileType must run first, because
 * every method reads its table names from resourceFileType and its column names from
 * resourceFileTableColumns. Adding or updating a file writes the row, can stream the content to
 * the store, then corrects the recorded size and re-reads the row. Copying between spaces runs in
 * two stages: a metadata copy creates new rows plus mapping rows that point at the source file,
 * and a content copy later reads those mappings, streams source bytes into the destination and, on
 * some paths, drops the mappings. Reads try the cache before the database, and getFileStream
 * serves the source file's content while a mapping row exists.
 */
package com.zoho.graphics.common.files.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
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
import com.zoho.graphics.common.enums.FileType;
import com.zoho.graphics.common.enums.ParentMediaType;
import com.zoho.graphics.common.enums.ResourceFileTableColumns;
import com.zoho.graphics.common.enums.ResourceFileType;
import com.zoho.graphics.common.files.api.FilesAPI;
import com.zoho.graphics.common.lookup.CommonAPILookUp;
import com.zoho.graphics.common.previewengine.util.PreviewEngineUtil;
import com.zoho.graphics.common.store.DFSContentMap;
import com.zoho.graphics.common.store.Store;
import com.zoho.graphics.common.store.StoreFactory;
import com.zoho.graphics.common.store.StoreUtil;
import com.zoho.graphics.common.vo.FileVO;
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
 * Each instance is bound to one resource file type through its two fields. Calling
 * setResourceFileType again moves every later call on the same instance to the new table, mapping
 * table and store.
 */
public class FilesAPIImpl implements FilesAPI {

    private Logger logger = Logger.getLogger(FilesAPIImpl.class.getName());
    /**
     * Supplies the file table name, the mapping table name and the store kind. It is null until
     * setResourceFileType runs, so any other method called before that fails on its first table
     * lookup.
     */
    private ResourceFileType resourceFileType;
    /**
     * Resolved from columnsForEnumName with the enum constant's name. Every column name used in
     * queries and rows comes from this object.
     */
    private ResourceFileTableColumns resourceFileTableColumns;

    @Override
    public void setResourceFileType(ResourceFileType resourcefileType) {
        resourceFileType = resourcefileType;
        // The lookup key is the constant's name(). If the map has no entry for that name, this
        // field stays null and every later column lookup fails.
        resourceFileTableColumns = ResourceFileTableColumns.columnsForEnumName.get(resourceFileType.name());
    }

    /**
     * This method is used to add file row into the table. File has to be stored in filestore. This method creates the file and dumps the
     * content to file store. This method returns fileinfo and writes the content to file store only if writeToDFS is set to true
     *
     * @param userInfo
     * @param fileVO
     * @param writeToDFS
     * @param closeStream- decides to close the writer stream or not
     * @return
     * @throws Exception
     */
    @Override
    public Map addFile(UserInfo userInfo, FileVO fileVO, boolean writeToDFS, boolean closeStream) throws Exception {
        // createFileRow also allocates a unique key id for the row. addNewRow persists the row in
        // the user's resource space, and the generated file id is then read back from the same Row
        // object.
        Row row = createFileRow(userInfo, fileVO);
        QueryUtil.addNewRow(userInfo.getResourceSpace(), row);
        Long fileId = (Long) row.get(resourceFileTableColumns.getFileId());
        // With writeToDFS false, only the metadata row exists, and its size is whatever fileVO
        // carried.
        if (writeToDFS) {
            writeFile(userInfo, fileId, fileVO, closeStream);
        }
        // The row is re-read after writeFile so that the returned map carries the size that
        // writeFile may have corrected, not the value set at creation.
        Map fileInfo = getFileInfo(userInfo.getResourceSpace(), fileId);
        logger.log(Level.INFO, "File successfully added. EditionId : {0}, Parent Id : {1}, FileId: {2} ", new String[] {
            userInfo.getResourceSpace(), fileVO.getParentId(), String.valueOf(fileInfo.get(resourceFileTableColumns.getFileId())) });
        return fileInfo;
    }
    
    
    /**
     * This method is used to update File info
     * @param userInfo
     * @param fileKey
     * @param fileVO
     * @param writeToDFS
     * @param closeStream
     * @return
     * @throws Exception
     */

    @Override
    public Map updateFile(UserInfo userInfo, Long fileKey, FileVO fileVO, boolean writeToDFS, boolean closeStream) throws Exception {
        // Only these eight columns are rewritten. Unique key id, block id, DFS resource id, sub
        // path and encrypted size keep their old values. The uploaded time is reset to now.
        Map<String, Object> values = new HashMap<>();
        values.put(resourceFileTableColumns.getUploadedTime(), System.currentTimeMillis());
        // The file type is stored as the string form of the int here, while createFileRow passes
        // the raw value to the row.
        values.put(resourceFileTableColumns.getFileType(), String.valueOf(fileVO.getFileType()));
        values.put(resourceFileTableColumns.getFileName(), fileVO.getFileName());
        values.put(resourceFileTableColumns.getFileExtn(), fileVO.getFileExtn());
        values.put(resourceFileTableColumns.getSize(), fileVO.getFileSize());
        values.put(resourceFileTableColumns.getParentId(), fileVO.getParentId());
        values.put(resourceFileTableColumns.getParentType(), fileVO.getParentType());
        values.put(resourceFileTableColumns.getContentType(), fileVO.getContentType());

        // The match is on the file id column alone. The parent id in fileVO can therefore move the
        // file to another parent.
        Criteria cri = new Criteria(new Column(resourceFileType.getTable(), resourceFileTableColumns.getFileId()), fileKey,
            QueryConstants.EQUAL);
        QueryUtil.update(resourceFileType.getTable(), cri, values, userInfo.getResourceSpace());
        
        if (writeToDFS) {
            writeFile(userInfo, fileKey, fileVO, closeStream);
        }
        // Read back through getFileInfo(String, Long), so the result comes from the database or
        // the cache depending on CACHE_PERSISTENCE.
        Map filesInfo = getFileInfo(userInfo.getResourceSpace(), fileKey);
        logger.log(Level.INFO, "File successfully updated  :: Edition Id : {0},  Parent Id : {1}, File Id : {2}",
            new String[] { userInfo.getResourceSpace(), fileVO.getParentId(),
                String.valueOf(filesInfo.get(resourceFileTableColumns.getFileId())) });
        return filesInfo;
    }
    
    
    /**
     * Streams the content of fileVO into the store for this file, then fixes the size column if
     * the caller's size was missing or wrong. Both addFile and updateFile call it only when
     * writeToDFS is true.
     */
    private void writeFile(UserInfo userInfo, Long fileId, FileVO fileVO, boolean closeStream) throws Exception {
        // The store is picked per user, file id and the store kind of the current resource file
        // type.
        Store fileStore = StoreFactory.getInstance().getStore(userInfo, fileId, resourceFileType.getStore());
        // write returns the number of bytes stored. closeStream decides whether the input stream
        // is closed inside the store.
        long size = fileStore.write(fileId, String.valueOf(fileVO.getFileType()), fileVO.getFileExtn(), fileVO.getFile(),
            fileVO.getParentId(), closeStream);
        // The null check comes first, so a null size short-circuits before unboxing. Example:
        // copyFile passes -1, so a 4096-byte write updates the size to 4096. A caller passing 4096
        // for a 4096-byte write causes no update.
        if (fileVO.getFileSize() == null || fileVO.getFileSize() == -1 || fileVO.getFileSize() != size) {
            // The update goes through QueryUtil, not CacheQueryUtil. A cached row can therefore
            // keep a stale size until getFileRow refreshes it.
            Criteria cri = new Criteria(Column.getColumn(resourceFileType.getTable(), resourceFileTableColumns.getFileId()), fileId,
                QueryConstants.EQUAL);
            Map<String, Object> updateValues = new HashMap<>();
            updateValues.put(resourceFileTableColumns.getSize(), size);
            QueryUtil.update(resourceFileType.getTable(), cri, updateValues, userInfo.getResourceSpace());
        }
        logger.log(Level.INFO,
            "write File successfully completed ::Edition Id : {0}, File Id : {1}, File Type : {2}, File Extn : {3} ",
            new String[]{ userInfo.getResourceSpace(), String.valueOf(fileId), String.valueOf(fileVO.getFileType()),
                fileVO.getFileExtn() });
    }

    /**
     * This method returns File info ( Resource Key ).
     *
     * @param dbSpace represent the entry.
     * @param fileId represent the ResourceKey.
     * @return Map will be returned.
     * @throws Exception
     */
    @Override
    public Map getFileInfo(String dbSpace, Long fileId) throws Exception {
        // With CACHE_PERSISTENCE set to exactly "Persistence", the row is read straight from the
        // database. Any other value takes the cache path, which can fall back to the database.
        String cachePersistence = Configuration.getString("CACHE_PERSISTENCE");
        if (cachePersistence.equals("Persistence")) {
                return QueryUtil.getRowAsMap(resourceFileType.getTable(), new Criteria(Column.getColumn(resourceFileType.getTable(),
                        resourceFileTableColumns.getFileId()), fileId, QueryConstants.EQUAL), dbSpace);
        }
        // getFileRow may return a cache row, or a database row after a cache miss or a cached row
        // without a size.
        Row row = getFileRow(dbSpace, fileId);
        return QueryUtil.getRowAsMap(row);

    }

    /**
     * This method returns File info ( ResourceKey ).
     *
     * @param dbSpace dbSpace represent the entry.
     * @param fileIds it represent the fileids.
     * @return Map will be returned.
     * @throws Exception
     */
    @Override
    public Map getFileInfo(String dbSpace, Long[] fileIds) throws Exception {
        // Always reads the database. The result maps each file id value to that file's column map,
        // and ids with no row are simply absent.
        return getFileRowFromDB(dbSpace, fileIds);
    }

    @Override
    public Map getFileInfoFromDB(String dbSpace, Long fileId) throws Exception {
        // Bypasses the cache entirely, unlike getFileInfo(String, Long).
        Row row = getFileRowFromDB(dbSpace, fileId);
        return QueryUtil.getRowAsMap(row);

    }

    /**
     * Single-row database lookup by file id, used by copyFileMeta and getFileInfoFromDB.
     */
    private Row getFileRowFromDB(String dbSpace, Long fileId) throws Exception {
        return QueryUtil.getRow(resourceFileType.getTable(),
            new Criteria(Column.getColumn(resourceFileType.getTable(), resourceFileTableColumns.getFileId()), fileId,
                QueryConstants.EQUAL),
            dbSpace);
    }

    /**
     * Uses an IN criterion over all ids in one query and keys the result by the file id column.
     */
    private Map getFileRowFromDB(String dbSpace, Long[] fileIds) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn(resourceFileType.getTable(), resourceFileTableColumns.getFileId()), fileIds,
            QueryConstants.IN);
        return QueryUtil.getRowsAsMapOfMap(resourceFileType.getTable(), criteria, resourceFileTableColumns.getFileId(), dbSpace);
    }

    /**
     * Returns the cached row unless it is missing or has a null size, in which case it reads the
     * database. Example: cache row with size null and database size 5120: the database row is
     * returned and its store columns are copied into the cache. If the database size is also null,
     * the database row is returned and the cache is left as it was.
     */
    private Row getFileRow(String dbSpace, Long fileId) throws Exception {
        Row row = CacheQueryUtil.getRow(resourceFileType.getTable(),
            new Criteria(Column.getColumn(resourceFileType.getTable(), resourceFileTableColumns.getFileId()), fileId,
                QueryConstants.EQUAL),
            dbSpace);
        // The row is logged before the null check, so a miss logs a null row.
        logger.log(Level.INFO, "Files Info from Cache: {0}", row);
        Long size = row != null ? (Long) row.get(resourceFileTableColumns.getSize()) : null;
        if (size == null) {
            row = QueryUtil.getRow(resourceFileType.getTable(),
                new Criteria(Column.getColumn(resourceFileType.getTable(), resourceFileTableColumns.getFileId()), fileId,
                    QueryConstants.EQUAL),
                dbSpace);
            logger.log(Level.INFO, "Files Info from db: {0}", row);
            size = row != null ? (Long) row.get(resourceFileTableColumns.getSize()) : null;
            if (size != null) {
                // The cache is refreshed only when the database row actually has a size. A row
                // still being written therefore does not overwrite the cache entry.
                updateFileInfo(dbSpace, row, fileId);
            }
        }
        return row;
    }

    /**
     * Copies the six columns that store writes fill in (size, encrypted size, unique key id, block
     * id, DFS resource id and sub path) from a database row into the cached row for fileId. No
     * other column is touched.
     */
    private void updateFileInfo(String dbSpace, Row row, Long fileId) throws Exception {
        Map<String, Object> filesInfo = new HashMap<>();
        filesInfo.put(resourceFileTableColumns.getSize(), row.get(resourceFileTableColumns.getSize()));
        filesInfo.put(resourceFileTableColumns.getEncryptedFileSize(), row.get(resourceFileTableColumns.getEncryptedFileSize()));
        filesInfo.put(resourceFileTableColumns.getUniqueKeyId(), row.get(resourceFileTableColumns.getUniqueKeyId()));
        filesInfo.put(resourceFileTableColumns.getBlockId(), row.get(resourceFileTableColumns.getBlockId()));
        filesInfo.put(resourceFileTableColumns.getDfsResourceId(), row.get(resourceFileTableColumns.getDfsResourceId()));
        filesInfo.put(resourceFileTableColumns.getDfsSubPath(), row.get(resourceFileTableColumns.getDfsSubPath()));
        Criteria cri = new Criteria(Column.getColumn(resourceFileType.getTable(), resourceFileTableColumns.getFileId()), fileId,
            QueryConstants.EQUAL);
        logger.log(Level.INFO, "Updating Files info. Edition Id: {0} File Id: {1}", new String[] { dbSpace, fileId.toString() });
        // CacheQueryUtil.update is the cache-side write, as opposed to QueryUtil.update, which the
        // other update paths use.
        CacheQueryUtil.update(resourceFileType.getTable(), cri, filesInfo, dbSpace);
    }

    /**
     * This method will get the File Total size for fileIds.
     *
     * @param dbSpace dbSpace represent the entry.
     * @param fileIdList represent the FileIds and it is in Array.
     * @return total size
     * @throws Exception
     */
    @Override
    public long getAllFileSize(String dbSpace, Long[] fileIdList) throws Exception {
        // Fetches only the encrypted size column, located by file id, for the given ids.
        DataObject dataObject = QueryUtil.getColumnUsingPrimaryKeys(resourceFileType.getTable(),
            resourceFileTableColumns.getFileId(), fileIdList, resourceFileTableColumns.getEncryptedFileSize(), dbSpace);
        if (dataObject != null) {
            // Sums the encrypted size column, not the plain size column. Example: encrypted sizes
            // 100 and 250 give 350.
            return QueryUtil.getTotalSize(resourceFileType.getTable(), dataObject, resourceFileTableColumns.getEncryptedFileSize());
        }
        // Returned when getColumnUsingPrimaryKeys yields no DataObject.
        return 0;
    }

    /**
     * This method returns File info ( resourceKey ).
     *
     * @param userInfo its resource space is used as the EditionId.
     * @param fileId its a resource key id.
     * @return Map will be returned.
     * @throws Exception
     */
    @Override
    public Map getFileInfo(UserInfo userInfo, Long fileId) throws Exception {
        // Reads through CacheQueryUtil only. Unlike the dbSpace overload, there is no size check
        // and no database fallback. getFileStream, copyFile and copyFiles rely on this overload.
        return CacheQueryUtil.getRowAsMap(resourceFileType.getTable(),
            new Criteria(Column.getColumn(resourceFileType.getTable(), resourceFileTableColumns.getFileId()), fileId, QueryConstants.EQUAL),
            userInfo.getResourceSpace());
    }
    
    /**
     * This method is used to get the File informations.
     * <br>It takes dbSpace, parentId as arguments and returns FileInfos
     * @param dbSpace - it represents entry.
     * @param parentId - it represents parentFileId.
     * @return Collection of FileInfos will be returned
     * @throws Exception
     */
    @Override
    public Collection getFileInfos(String dbSpace, Long parentId) throws Exception {
        // Matches on parent id alone, with no author filter, unlike getQuery. Rows are read from
        // the database.
        Criteria criteria = new Criteria(Column.getColumn(resourceFileType.getTable(), resourceFileTableColumns.getParentId()),
            parentId, QueryConstants.EQUAL);
        Collection filesInfos = QueryUtil.getRowsAsListOfMaps(resourceFileType.getTable(), criteria, dbSpace);
        return filesInfos;
    }
    
    /**
     * This method is used to get the FileInfo and MappingInfo using parentId
     * @param dbSpace
     * @param parentId
     * @return
     * @throws Exception
     */
    @Override
    public DataObject getFileInfosWithMappingInfo(String dbSpace, Long parentId) throws Exception {
        // Selects every column of the file table and the mapping table, joined on the file id, for
        // all files of one parent. copyFiles, fileDFSCopy and isFilesCopied build on this result.
        SelectQuery query = new SelectQueryImpl(Table.getTable(resourceFileType.getTable()));
        query.addSelectColumn(Column.getColumn(resourceFileType.getTable(), "*"));
        query.addSelectColumn(Column.getColumn(resourceFileType.getMappingTable(), "*"));
        Criteria cri = new Criteria(Column.getColumn(resourceFileType.getTable(), resourceFileTableColumns.getParentId()), parentId,
            QueryConstants.EQUAL);
        query.setCriteria(cri);
        Criteria joinCri = new Criteria(Column.getColumn(resourceFileType.getMappingTable(), resourceFileTableColumns.getFileId()),
            Column.getColumn(resourceFileType.getTable(), resourceFileTableColumns.getFileId()), QueryConstants.EQUAL);
        // This overload passes join type 2, while the file-id overload passes 1. Which files
        // without a mapping row appear therefore depends on the overload used.
        Join join = new Join(resourceFileType.getTable(), resourceFileType.getMappingTable(), joinCri, 2);
        query.addJoin(join);
        logger.log(Level.INFO, "Getting FileInfo and MappingInfo using parentId. Edition Id : {0}, Parent Id : {1},",
            new String[] { dbSpace, String.valueOf(parentId) });
        return QueryUtil.getDataObject(query, dbSpace);
    }

    /**
     * This method is used to get the FileInfo and MappingInfo using fileIds
     * @param dbSpace
     * @param fileIds
     * @return
     * @throws Exception
     */
    @Override
    public DataObject getFileInfosWithMappingInfo(String dbSpace, Long[] fileIds) throws Exception {
        // Same two-table select as the parent overload, but the files are chosen by an IN list of
        // file ids. createFileVOS calls it for source files.
        SelectQuery query = new SelectQueryImpl(Table.getTable(resourceFileType.getTable()));
        query.addSelectColumn(Column.getColumn(resourceFileType.getTable(), "*"));
        query.addSelectColumn(Column.getColumn(resourceFileType.getMappingTable(), "*"));
        Criteria cri = new Criteria(Column.getColumn(resourceFileType.getTable(), resourceFileTableColumns.getFileId()), fileIds,
            QueryConstants.IN);
        query.setCriteria(cri);
        Criteria joinCri = new Criteria(Column.getColumn(resourceFileType.getMappingTable(), resourceFileTableColumns.getFileId()),
            Column.getColumn(resourceFileType.getTable(), resourceFileTableColumns.getFileId()), QueryConstants.EQUAL);
        Join join = new Join(resourceFileType.getTable(), resourceFileType.getMappingTable(), joinCri, 1);
        query.addJoin(join);
        logger.log(Level.INFO, "Getting FileInfo and MappingInfo using fileIds. Edition Id : {0}, File Ids : {1},",
            new String[] { dbSpace, Arrays.toString(fileIds) });
        return QueryUtil.getDataObject(query, dbSpace);
    }

    /**
     * Flattens the joined DataObject into one map per file by merging the file row's map with its
     * mapping row's map. copyFiles reads the parent file id and parent file space id from these
     * merged maps.
     */
    private Collection getFileInfo(Long parentId, DataObject dataObject) throws Exception {
        Collection filesInfos = new ArrayList<>();
        Iterator iterator = dataObject.getRows(resourceFileType.getTable());
        while (iterator.hasNext()) {
            Row rw = (Row) iterator.next();
            Map filesInfo = QueryUtil.getRowAsMap(rw);
            // The mapping row is found inside the already-loaded DataObject, so no extra query
            // runs per file.
            Criteria criteria = new Criteria(
                Column.getColumn(resourceFileType.getMappingTable(), resourceFileTableColumns.getFileId()),
                rw.get(resourceFileTableColumns.getFileId()), QueryConstants.EQUAL);
            Row fileMappingRow = dataObject.getRow(resourceFileType.getMappingTable(), criteria);
            // putAll lets mapping values replace file values under the same key. The shared file
            // id column carries the same value in both.
            filesInfo.putAll(QueryUtil.getRowAsMap(fileMappingRow));
            filesInfos.add(filesInfo);
        }
        logger.log(Level.INFO, "Getting FileInfo and FileMappingInfo for parentId : {0}, No.of Files : {1}, FileInfos : {2},",
            new Object[] { String.valueOf(parentId), filesInfos.size(), filesInfos });
        return filesInfos;
    }

      /**
     * This will get the file information and its respective unique key mapping details.
     *
     * @param userInfo its resource space is used as the EditionId.
     * @param fileIds represents the fileIds.
     * @return DataObject
     * @throws Exception
     */
    @Override
    public DataObject getFileInfoWithUniqueKeys(UserInfo userInfo, Set<Long> fileIds)
        throws Exception {
        // The set is copied into an array because the criterion needs an array for the IN match.
        Long[] fileIdArr = new Long[fileIds.size()];
        fileIds.toArray(fileIdArr);
        // The joined tables are the file table, the mapping table and the UniqueKeys table. All
        // three flags in isLeftJoins are true. copyFiles and generatePreview later pick individual
        // rows out of the returned DataObject.
        List tableNames = Arrays.asList(resourceFileType.getTable(),
                resourceFileType.getMappingTable(), "UniqueKeys");
        boolean[] isLeftJoins = {true, true, true};
        Criteria cri = new Criteria(Column.getColumn(resourceFileType.getTable(),
            resourceFileTableColumns.getFileId()), fileIdArr, QueryConstants.IN);
        SelectQuery query = QueryConstructor.get(tableNames, isLeftJoins, cri);
        return QueryUtil.getDataObject(query, userInfo.getResourceSpace());
    }

    @Override
    public InputStream readFile(UserInfo userInfo, Long fileId, String extn, String encryptionKey, String fileType)
        throws Exception {
        // Plain pass-through to the store. The encryption key and file type are handed to read
        // unchanged.
        return StoreFactory.getInstance().getStore(userInfo, fileId, resourceFileType.getStore()).read(fileId, fileType, extn, encryptionKey);
    }
    
    
    @Override
    public boolean deleteFile(String dbSpaceId, String fileId) throws Exception {
        try {
            // The file id arrives as a String here, while other methods match the same column with
            // a Long.
            Criteria criteria=new Criteria(Column.getColumn(resourceFileType.getTable(), resourceFileTableColumns.getFileId()),fileId, QueryConstants.EQUAL);
            Row row=  QueryUtil.getRow(resourceFileType.getTable(), criteria, dbSpaceId);
            // Only the metadata row is deleted. Mapping rows and stored content are left alone.
            QueryUtil.delete(dbSpaceId, row);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception caught while deleting file :: ResourceId - {0} and Exception - {1}", new String[] {fileId,IOUtil.getExceptionAsString(e) } );
            // Failures are logged and rethrown, so true is returned only when the lookup and
            // delete both completed.
            throw e;
        }
        return true;
    }
    

    
    /**
     * This method will copy the fileMeta data from source Space to dest Space.
     *
     * @param fileId represents the sourceFileId.
     *
     * @param srcParentId represents the srcParentId.
     *
     * @param destParentId represents the destParentId.
     *
     * @param destOwnerInfo represents the destEntry.
     * @param srcOwnerInfo represents the sourceEntry.
     * @param destDocType it represents the doctype.
     * @return newFileKey it represents the DestFilekey.
     */
    
    @Override
    public Long copyFileMeta(Long fileId, UserInfo srcOwnerInfo, UserInfo destOwnerInfo,
        Long srcParentId, Long destParentId, int destDocType) {
        // Wraps the map-returning copyFileMeta and reduces it to the new file key. srcParentId
        // appears only in the log message.
        Long newFileKey = null;
        try {
        	// When the source file is not found, the inner call returns null. The get on it then
        	// throws and the catch turns that into a null result, the same as any other failure.
        	Map destFileInfo= copyFileMeta(srcOwnerInfo,fileId,destOwnerInfo,destParentId, destDocType);
        	newFileKey = (Long) destFileInfo.get(resourceFileTableColumns.getFileId());
        } catch (Exception e) {
             logger.log(Level.SEVERE, "Exception caught while writing file to dfs: srcParentId: {0}, srcOwnerId : {1}, destParentId: {2}, destOwnerId: {3}, FileId: {4}, exception: {5}",
                        new String[]{srcParentId.toString(), srcOwnerInfo.getResourceSpace(), destParentId.toString(), destOwnerInfo.getResourceSpace(), fileId.toString(), IOUtil.getExceptionAsString(e)});
        }
        return newFileKey;
		
	}

    @Override
    public Map copyFileMeta(UserInfo srcOwnerInfo,Long srcFileId,UserInfo destOwnerInfo, Long destParentId, int destDocType) throws Exception{
    	// The source row is read from the database, not the cache. If it is missing, null is
    	// returned before anything is written.
    	Row srcRw = getFileRowFromDB(srcOwnerInfo.getResourceSpace(), srcFileId);
        if (srcRw == null) {
            logger.log(Level.INFO, "File is not found for srcFileId {0} in src space {1}",
                new String[] { srcFileId.toString(), srcOwnerInfo.getResourceSpace() });
            return null;
        }
        Map srcFileInfo = QueryUtil.getRowAsMap(srcRw);
        String srcOwnerSpace = srcOwnerInfo.getResourceSpace();
        String destOwnerSpace = destOwnerInfo.getResourceSpace();
        // Both DataObjects come from the destination space's persistence, because the new file row
        // and its mapping row live there.
        Persistence persistence = GraphicsPersistence.getInstance().getPersistence(destOwnerInfo.getResourceSpace());
        DataObject data = persistence.constructDataObject();
        // Creating a mapping row
        DataObject mappingData = persistence.constructDataObject();
        // Only descriptive columns are copied. Size, unique key id, block id and DFS columns stay
        // empty, so no content exists for the new row until a content copy runs.
        Row rw = new Row(resourceFileType.getTable());
        Row destMappingRow = new Row(resourceFileType.getMappingTable());
        rw.set(resourceFileTableColumns.getFileName(), srcFileInfo.get(resourceFileTableColumns.getFileName()));
        rw.set(resourceFileTableColumns.getFileType(), srcFileInfo.get(resourceFileTableColumns.getFileType()));
        // The author column receives the destination resource space here, while createFileRow
        // writes the creator id into the same column.
        rw.set(resourceFileTableColumns.getAuthorName(), destOwnerInfo.getResourceSpace());
        rw.set(resourceFileTableColumns.getUploadedTime(), System.currentTimeMillis());
        rw.set(resourceFileTableColumns.getFileExtn(), srcFileInfo.get(resourceFileTableColumns.getFileExtn()));
        rw.set(resourceFileTableColumns.getParentId(), destParentId);
        rw.set(resourceFileTableColumns.getParentType(), destDocType);
        rw.set(resourceFileTableColumns.getContentType(), srcFileInfo.get(resourceFileTableColumns.getContentType()));

        // The mapping chain is collapsed to its root. Example: A in S1 was copied to B in S2,
        // giving mapping B→(A, S1). Copying B to S3 then gives C→(A, S1) rather than C→(B, S2), so
        // content is always read from a file that has stored bytes.
        Map mappingRow = getFileMappingInfo(srcOwnerSpace, srcFileId);
        Map fileMapping = new HashMap();
        if (mappingRow != null) {
            fileMapping = mappingRow;
        }
        // A mapping row is recognised by the presence of its file id column. An empty map from a
        // missing mapping takes the else branch.
        if (fileMapping.get(resourceFileTableColumns.getFileId()) != null) {
            destMappingRow.set(resourceFileTableColumns.getParentFileId(),
                (Long) fileMapping.get(resourceFileTableColumns.getParentFileId()));
            destMappingRow.set(resourceFileTableColumns.getParentFileSpaceId(),
                fileMapping.get(resourceFileTableColumns.getParentFileSpaceId()));
        } else {
            // Assign SrcFileId & SrcOwnerSpaceId as ParentFileId & ParentFileSpaceId of the mapping row.
            destMappingRow.set(resourceFileTableColumns.getParentFileId(), (Long) srcFileInfo.get(resourceFileTableColumns.getFileId()));
            destMappingRow.set(resourceFileTableColumns.getParentFileSpaceId(), srcOwnerInfo.getResourceSpace());
        }

        data.addRow(rw);
        // The file row is added through the cache utility first, because its generated file id is
        // needed for the mapping row.
        CacheQueryUtil.add(data, destOwnerSpace);

        // Adding Mapping row
        Long destFileId = (Long) rw.get(resourceFileTableColumns.getFileId());
        destMappingRow.set(resourceFileTableColumns.getFileId(), destFileId);
        mappingData.addRow(destMappingRow);
        // The mapping row is added by a separate persistence call. If it throws, the file row from
        // the earlier add stays without a mapping.
        persistence.add(mappingData);

        return QueryUtil.getRowAsMap(rw);

    }
    /**
     * This method copies the DFS content of the source files mapped to the files of the given parent.
     * 
     * @param userInfo - it represents the desEntry
     * @param parentId - it represents the destParentId.
     * @param srcUser - it represents the srcEntry.
     */
    
    @Override
    public void copyFiles(UserInfo userInfo, Long parentId, UserInfo srcUser) throws Exception {
        // Copies the stored content for every file under a destination parent whose mapping points
        // at a source file in any space, then updates the destination rows in one batch at the
        // end.
        Map<Long, Map> filesInfoMap = new HashMap<>();
        // The files are loaded from the destination space. The mapping columns tell where each
        // file's source lives.
        DataObject dataObj = getFileInfosWithMappingInfo(userInfo.getResourceSpace(), parentId);
        Collection<Map> files = getFileInfo(parentId, dataObj);
        // A parent with no files returns before any unique keys are allocated.
        if (files == null || files.size() == 0) {
            return;
        }
        logger.log(Level.INFO, "UserId {0} , ParentId = {1} Files With ParentID : File Size = {2} ",
            new Object[] { userInfo.getResourceSpace(), parentId, files.size() });
        // Indexes the merged maps by destination file id so the per-space loop can find each
        // file's row data.
        for (Map info : files) {
            Long destFileId = (Long) info.get(resourceFileTableColumns.getFileId());
            filesInfoMap.put(destFileId, info);
        }

        Set<Long> fileIdSet = filesInfoMap.keySet();
        Long[] fileIdsArr = new Long[fileIdSet.size()];
        fileIdSet.toArray(fileIdsArr);
        // One unique key is allocated per destination file up front. ukIter hands them out only to
        // files that reach the copy step, so files skipped earlier leave keys unused.
        Map<Long, Row> ukMap = StoreUtil.addUniqueKeys(userInfo, fileIdsArr.length);
        Set<Long> ukeys = ukMap.keySet();
        Iterator<Long> ukIter = ukeys.iterator();
        // A single destination store is created for all destination file ids.
        Store store = StoreFactory.getInstance().getStore(userInfo, fileIdsArr, resourceFileType.getStore());
        // Groups destination files by source space, so each source space is queried once.
        Map<String, Map<Long, Long>> spaceFileMap = prepareFileListSpaceWise(files);
        Set<String> dbSpaces = spaceFileMap.keySet();
        for (String dbSpace : dbSpaces) {
            Map<Long, Long> fileIdSrcFileIdMap = spaceFileMap.get(dbSpace);
            Set<Long> fileIds = fileIdSrcFileIdMap.keySet();
            Set<Long> srcFileIds = new HashSet<>(fileIdSrcFileIdMap.values());

            logger.log(Level.INFO, "Going to copy parentFile({0}) in dbSpace : {1} to space : {2} ParentId : {3}",
                new String[] { String.valueOf(srcFileIds.size()), dbSpace, userInfo.getResourceSpace(), String.valueOf(parentId) });
            // Source user info is resolved as the library user of the source space. The FilesAPI
            // for that space then reads the source rows.
            UserInfo srcUserInfo = AuthSettings.getUserClass().getLibraryUserInfo(dbSpace);
            FilesAPI srcFileAPI = CommonAPILookUp.getInstance().getFilesAPI(srcUserInfo.getResourceSpace(), resourceFileType);
            // One query per source space loads source file rows, their mapping rows and their
            // UniqueKeys rows.
            DataObject srcFileInfoObj = srcFileAPI.getFileInfoWithUniqueKeys(srcUserInfo, srcFileIds);
            for (Long fileId : fileIds) {
                try {
                    Map fileInfo = filesInfoMap.get(fileId);
                    String fileName= (String) fileInfo.get(resourceFileTableColumns.getFileName());
                    String extn= (String) fileInfo.get(resourceFileTableColumns.getFileExtn());
                    // An empty or null name only produces a warning. The copy continues.
                    if(fileName==null || fileName.equals("")){
                         logger.log(Level.WARNING,"File Name is null or empty , FileId = {0} ", new Object[]{fileId.toString()});
                    }
                    // These come from the merged mapping columns and name the source file and its
                    // space.
                    Long srcFileId = (Long) fileInfo.get(resourceFileTableColumns.getParentFileId());
                    String srcFileOwnerId = (String) fileInfo.get(resourceFileTableColumns.getParentFileSpaceId());
                    Long srcParentId = null;
                    String srcBlockId = null;
                    String srcDfsResourceId = null;
                    String srcDfsSubPath = null;
                    Long size=null;
                   
                    Criteria cri = new Criteria(Column.getColumn(resourceFileType.getTable(), resourceFileTableColumns.getFileId()),
                        srcFileId, QueryConstants.EQUAL);
                    // The source row is picked out of the preloaded DataObject. If it is absent,
                    // the file is skipped and only logged.
                    Row srcFileInfo = srcFileInfoObj.getRow(resourceFileType.getTable(), cri);
                    if (srcFileInfo != null) {
                        srcParentId = (Long) srcFileInfo.get(resourceFileTableColumns.getParentId());
                        srcBlockId = (String) srcFileInfo.get(resourceFileTableColumns.getBlockId());
                        srcDfsSubPath = (String) srcFileInfo.get(resourceFileTableColumns.getDfsSubPath());
                        srcDfsResourceId = (String) srcFileInfo.get(resourceFileTableColumns.getDfsResourceId());
                        size=(Long) srcFileInfo.get(resourceFileTableColumns.getSize());

                        // The source unique key is required to build the source path. Without its
                        // row the file is skipped with continue, and no new key is consumed.
                        Criteria criteria = new Criteria(Column.getColumn("UniqueKeys", "UNIQUE_KEY_ID"),
                            srcFileInfo.get(resourceFileTableColumns.getUniqueKeyId()), QueryConstants.EQUAL);
                        Row srcUniqueKeyRow = srcFileInfoObj.getRow("UniqueKeys", criteria);
                        if (srcUniqueKeyRow == null) {
                            logger.log(Level.WARNING,
                                "The unique key vo is null for srcUserId {0} srcFileId {1} destUserId {2} destParentId {3}",
                                new String[]{srcFileOwnerId, srcFileId.toString(), userInfo.getResourceSpace(), parentId.toString()});
                            continue;
                        }
                        int srcEncryptionStatus = ((Integer) srcUniqueKeyRow.get("ENCRYPTION_STATUS")).intValue();
                        String srcUniqueKey = (String) srcUniqueKeyRow.get("UNIQUE_KEY");
                        String srcFileType = (String) fileInfo.get(resourceFileTableColumns.getFileType());
                        // File type and extension are taken from the destination row. The metadata
                        // copy gave both rows the same values.
                        String srcPath = StoreUtil.constructPath(srcUniqueKey, srcFileType, extn, srcDfsSubPath);

                        // Consumes the next preallocated key for this destination file. The count
                        // of keys equals the count of destination files, so next never runs past
                        // the end.
                        Long uKeyId = ukIter.next();
                        Row uk_rw = ukMap.get(uKeyId);
                        String ukey = (String) uk_rw.get("UNIQUE_KEY");
                        int encryptionStatus = ((Integer) uk_rw.get("ENCRYPTION_STATUS")).intValue();
                        // A fresh sub path is generated from the destination space and file id, so
                        // the destination path differs from the source path.
                        String dfsSubPath=StoreUtil.generateSubPath(userInfo.getResourceSpace(), fileId);
                        String path = StoreUtil.constructPath(ukey, srcFileType, extn,dfsSubPath);
                        // The store copies content from the source coordinates (owner, parent,
                        // file, block, path, encryption status, resource id) to the destination
                        // coordinates (space, parent, path, encryption status, key, file id).
                        Map dfsInfo = store.copyFile(srcFileOwnerId, srcParentId, srcFileId, srcBlockId, srcPath,
                            srcParentId.toString(), srcEncryptionStatus, srcDfsResourceId, userInfo.getResourceSpace(),
                            parentId, path, encryptionStatus, parentId.toString(), ukey,fileId);

                        // The copy counts as successful only when BLOCK_ID is present. Otherwise
                        // the destination row is left unchanged and the case is logged.
                        if (dfsInfo != null && !dfsInfo.isEmpty() && dfsInfo.get("BLOCK_ID") != null) {

                            String blockId = (String) dfsInfo.get("BLOCK_ID");
                            long encryptedSize = (Long) dfsInfo.get("ENCRYPTED_FILE_SIZE");
                            String dfsResourceId = (String) dfsInfo.get("DFS_RESOURCE_ID");
                            // The source row's size is reused when present. Otherwise the store
                            // measures the newly written file.
                            if (size == null) {
                                size = store.getFileSize(fileId, srcFileType, extn, String.valueOf(parentId), blockId, dfsResourceId, path, uk_rw);
                            }
                            Criteria cri3 = new Criteria(Column.getColumn(resourceFileType.getTable(), resourceFileTableColumns.getFileId()),
                                    fileId, QueryConstants.EQUAL);
                            // Changes are made to the in-memory dataObj row and saved only by
                            // updateDataObject after all spaces. An exception rethrown mid-loop
                            // leaves earlier row updates unsaved, even though their content was
                            // already copied.
                            Row row = dataObj.getRow(resourceFileType.getTable(), cri3);
                            row.set(resourceFileTableColumns.getBlockId(), blockId);
                            row.set(resourceFileTableColumns.getDfsResourceId(), dfsResourceId);
                            row.set(resourceFileTableColumns.getDfsSubPath(),dfsSubPath);
                            row.set(resourceFileTableColumns.getUniqueKeyId(), uKeyId);
                            row.set(resourceFileTableColumns.getSize(), size);
                            // The encrypted size column is written only when
                            // HAS_SIZE_COLUMN_ENABLED is true.
                            boolean hasSizeColumnEnabled = Configuration.getBoolean("HAS_SIZE_COLUMN_ENABLED");
                            if(hasSizeColumnEnabled){
                                row.set(resourceFileTableColumns.getEncryptedFileSize(),encryptedSize);
                            }
                            dataObj.updateRow(row);
                            String fileType=String.valueOf(row.get(resourceFileTableColumns.getFileType()));

                            // Preview conversion is submitted only for the VIDEO and File types,
                            // with the destination path and block.
                            if (FileType.VIDEO.getFileType() == Integer.parseInt(fileType) || FileType.File.getFileType() == Integer.parseInt(fileType)) {
                            	PreviewEngineUtil.submitConversionEvent(userInfo.getResourceSpace(), String.valueOf(fileId),
                                        String.valueOf(parentId),
                                        blockId,
                                        path,
                                        dfsResourceId,
                                        size,
                                        extn,true);
                            }
                            // Only AUDIO files lose their mapping row here. Files of other types
                            // keep it, so getFileStream still resolves them through the source
                            // file.
                            if(FileType.AUDIO.getFileType()==Integer.parseInt(fileType)){
                                deleteMappingRow(userInfo.getResourceSpace(), fileId);
                            }
                        } else {
                            logger.log(Level.INFO, "DestOwnerId = {0} , srcFileId = {1} Block_Id vo is null for Source FileId = {2} , Source BlockId = {3} ",
                                new Object[]{userInfo.getResourceSpace(), fileId, srcFileId, srcBlockId});
                        }

                    } else {
                        logger.log(Level.INFO, "####### SrcFileRow is not there in DataObject. ResourceSpace : {0}, ParentFileId : {1}",
                            new String[] { srcFileOwnerId, String.valueOf(srcFileId) });
                    }
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception occurred in COPY_FILES for this user {0} -  doc id {1} and File id {2} Exception {3}", new String[]{userInfo.getResourceSpace(), parentId.toString(), fileId.toString(), IOUtil.getExceptionAsString(e)});
                    // Logged and rethrown, which stops the remaining files and spaces and skips
                    // the final batch update.
                    throw e;
                }
            }
        }
        // When encryption is enabled for the destination space, every preallocated key, including
        // any left unused, gets the parent id string as its encryption key id.
        if (StoreUtil.isEncryptionEnabled(userInfo.getResourceSpace())) {
            Map<String, Object> vals = new HashMap<>();
            vals.put("ENCRYPTION_KEY_ID", parentId.toString());
            Criteria cri4 = new Criteria(Column.getColumn("UniqueKeys", "UNIQUE_KEY_ID"),
                ukeys.toArray(new Long[ukeys.size()]), QueryConstants.IN);
            QueryUtil.update("UniqueKeys", cri4, vals, userInfo.getResourceSpace());

        }
        // Saves all destination row changes collected in the loop in one call through the cache
        // utility.
        CacheQueryUtil.updateDataObject(dataObj, userInfo.getResourceSpace());

    }

    /**
     * Groups destination-to-source file ids by source space. Example: 11→101 in S1, 12→102 in S1
     * and 13→201 in S2 give {S1: {11: 101, 12: 102}, S2: {13: 201}}.
     */
    private Map<String, Map<Long, Long>> prepareFileListSpaceWise(Collection<Map> filesInfos) {
        Map<String, Map<Long, Long>> spaceFileMap = new HashMap<String, Map<Long, Long>>();
        Iterator<Map> iterator = filesInfos.iterator();
        while (iterator.hasNext()) {
            Map<Long, Long> fileIdSrcfileIdMap = new HashMap<Long, Long>();
            Map filesInfo = iterator.next();
            Long fileId = (Long) filesInfo.get(resourceFileTableColumns.getFileId());
            String srcFileSpace = (String) filesInfo.get(resourceFileTableColumns.getParentFileSpaceId());
            Long srcFileId = (Long) filesInfo.get(resourceFileTableColumns.getParentFileId());
            // An existing space reuses its inner map. The new map built in this iteration is used
            // only for a space seen for the first time.
            if (spaceFileMap.containsKey(srcFileSpace)) {
                fileIdSrcfileIdMap = spaceFileMap.get(srcFileSpace);
                fileIdSrcfileIdMap.put(fileId, srcFileId);
            } else {
                fileIdSrcfileIdMap.put(fileId, srcFileId);
            }
            spaceFileMap.put(srcFileSpace, fileIdSrcfileIdMap);
        }
        return spaceFileMap;
    }

    /**
     * This method will delete the entry from mapping table.
     *
     * @param dbSpaceName it represents the EntryId.
     * @param fileId it represents the fileKey.
     * @throws Exception
     */
    @Override
    public void deleteMappingRow(String dbSpaceName, Long fileId) throws Exception {
        logger.log(Level.INFO, "Delete mapping row called. EditionId :{0}, UserId :{1}, FileId :{2}");
        // Looks the mapping row up in the database and deletes it if found. A missing row is only
        // logged at FINE, so the call is a no-op for files that were never mapped.
        Criteria criteria = new Criteria(
            Column.getColumn(resourceFileType.getMappingTable(), resourceFileTableColumns.getFileId()), fileId, QueryConstants.EQUAL);
        Row row = QueryUtil.getRow(resourceFileType.getMappingTable(), criteria, dbSpaceName);
        if (row != null) {
            logger.log(Level.FINE, "File Map delete called for this File Row : {0}", row.toString());
            QueryUtil.delete(dbSpaceName, row);
        } else {
            logger.log(Level.FINE, " There is no Source File Mapping for this FileID : {0}", fileId);
        }
    }

    /**
     * This method will return a boolean value if all files are copied.
     *
     * @param userInfo represents the Entry.
     *
     * @param parentId represents the parentId.
     * @return boolean value will be returned as true or false.
     */
    @Override
    public boolean isFilesCopied(UserInfo userInfo, long parentId) throws Exception {
        // Counts the mapping-table rows in the parent's joined result. It returns true only when
        // no file under the parent still has a mapping row.
        Collection<?> filesInfos = QueryUtil.getRowsAsListOfMaps(resourceFileType.getMappingTable(), getFileInfosWithMappingInfo(userInfo.getResourceSpace(), parentId));
        int filesSize = 0;
        if (filesInfos != null && !filesInfos.isEmpty()) {
            filesSize = filesInfos.size();
        }
        logger.log(Level.INFO, " No of files that have to be copied : {0}", filesSize);
        return (filesSize == 0);
    }

    @Override
    public InputStream getFileStream(UserInfo userInfo, Long parentId, Long fileId, String fileType, String extn, int offset)
        throws Exception {
        // The file's own row comes from the cache-only overload.
        Map filesInfo = getFileInfo(userInfo, fileId);
        Long uniqueId = (Long) filesInfo.get(resourceFileTableColumns.getUniqueKeyId());
        // A mapping row with a parent file id means the content still lives at the source file.
        Map mappingInfo = getFileMappingInfo(userInfo.getResourceSpace(), fileId);
        Long srcFileId = mappingInfo != null ? (Long) mappingInfo.get(resourceFileTableColumns.getParentFileId()) : null;

        InputStream is;
        // The file's own content is read only when it has no source reference and has a unique key
        // id. Every other case goes to the source branch.
        if (srcFileId == null && uniqueId != null) {
            StoreFactory factory = StoreFactory.getInstance();
            Store store = factory.getStore(userInfo, fileId, resourceFileType.getStore());
            is = store.read(fileId, fileType, extn, parentId.toString(), offset);
        } else {
            UserInfo srcOwnerInfo = userInfo;
            String srcFileSpaceId = (String) mappingInfo.get(resourceFileTableColumns.getParentFileSpaceId());
            // For a different space, the space id is parsed as a long to resolve the owner, so
            // such space ids must be numeric strings.
            if (!srcFileSpaceId.equals(userInfo.getResourceSpace())) {
                srcOwnerInfo = AuthSettings.getUserClass().getUserInfo(Long.parseLong(srcFileSpaceId));
            }
            // The source row gives the source parent id, which the store read needs along with the
            // source file id.
            Map srcFileInfo = getFileInfo(srcOwnerInfo.getResourceSpace(), srcFileId);
            Long srcParentId = (Long) srcFileInfo.get(resourceFileTableColumns.getParentId());
            StoreFactory factory = StoreFactory.getInstance();
            Store store = factory.getStore(srcOwnerInfo, srcFileId, resourceFileType.getStore());
            is = store.read(srcFileId, fileType, extn, srcParentId.toString(), offset);
            logger.log(Level.INFO, "Read file from Source File.. sourceParentId: {0} Source OwnerId {1}",
                new String[] { srcParentId.toString(), srcFileSpaceId });
        }
        // A null stream is logged and still returned, so callers must handle null.
        if (is == null) {
            logger.log(Level.SEVERE, "File content is NULL. OwnerId {0} parentId {1} FileId {2}", new Object[]{userInfo.getResourceSpace(), parentId.toString(), fileId.toString()});
        }
        return is;
    }

    @Override
    public SelectQuery getQuery(UserInfo ownerInfo, Long parentId) {
        // Builds the query without running it. It selects every file-table column for rows
        // matching both the author and parent criteria.
        SelectQuery query = new SelectQueryImpl(Table.getTable(resourceFileType.getTable()));
        query.addSelectColumn(Column.getColumn(resourceFileType.getTable(), "*"));
        Criteria cri = getFilesCriteria(ownerInfo, parentId);
        query.setCriteria(cri);
        return query;
    }

    private Criteria getFilesCriteria(UserInfo ownerInfo, Long parentId) {
        // The author column is matched against the owner's resource space, not the creator id.
        Criteria cri = new Criteria(Column.getColumn(resourceFileType.getTable(), resourceFileTableColumns.getAuthorName()),
            ownerInfo.getResourceSpace(), QueryConstants.EQUAL);
        cri = cri.and(new Criteria(Column.getColumn(resourceFileType.getTable(), resourceFileTableColumns.getParentId()), parentId,
            QueryConstants.EQUAL));
        return cri;
    }

    @Override
    public Map getFileMappingInfo(String dbSpace, Long fileId) throws Exception {
        // Reads the database, not the cache. It returns null when the file has no mapping row,
        // which getFileStream and copyFileMeta treat as a file that holds its own content.
        Row mappingRow = QueryUtil.getRow(resourceFileType.getMappingTable(), new Criteria(
            Column.getColumn(resourceFileType.getMappingTable(), resourceFileTableColumns.getFileId()), fileId, QueryConstants.EQUAL),
            dbSpace);
        if (mappingRow != null) {
            return QueryUtil.getRowAsMap(mappingRow);
        }
        return null;
    }

    /**
     * This method is used to copy file from one entry and project to another.
     * <br> This method reads the file content and copies this to another file
     * <br> Returns true if successfully copied. Else false will be returned
     *
     * @param userInfo - destUserInfo
     * @param srcUserInfo 
     * @param oldProjectId - srcprojectId
     * @param newProjectId - destProjectId
     * @param oldFileId - srcFileId
     * @param newFileId - destFileId
     * @param clientKey
     * @return true if the file is successfully copied
     * @throws Exception
     */
    @Override
    public boolean copyFile(UserInfo userInfo, UserInfo srcUserInfo, Long oldProjectId, Long newProjectId, Long oldFileId, Long newFileId, String clientKey)
        throws Exception {
        logger.log(Level.INFO, "Copy File :::::::::: oldFileId :: :::: {0}", new String[]{String.valueOf(oldFileId)});
        // The source row is read from the cache in the source user's space.
        Map oldFileInfo =  getFileInfo(srcUserInfo, oldFileId);
        // Returns false without writing when the source row is missing, newFileId is null, or the
        // store returns no stream.
        if (oldFileInfo != null && newFileId != null) {
            String fileName = (String) oldFileInfo.get(resourceFileTableColumns.getFileName());
            String fileTypeStr = (String) oldFileInfo.get(resourceFileTableColumns.getFileType());
            // The source file type is stored as a string and must parse as an int, or a
            // NumberFormatException escapes before the stream is opened.
            int fileType = Integer.parseInt(fileTypeStr);
            String fileExtension = (String) oldFileInfo.get(resourceFileTableColumns.getFileExtn());
            String contentType = (String) oldFileInfo.get(resourceFileTableColumns.getContentType());
            StoreFactory factory = StoreFactory.getInstance();
            Store store = factory.getStore(srcUserInfo, oldFileId, resourceFileType.getStore());
            // The source project id is passed as the parent string for the store read.
            InputStream is = store.read(oldFileId, fileTypeStr, fileExtension, String.valueOf(oldProjectId));
            if (is != null) {
                try {
                    try {
                        int parentType=ParentMediaType.DOCUMENT.getParentMediaType();
                        // A size of -1 makes writeFile record the number of bytes actually
                        // written. The parent type is always DOCUMENT and the parent is the new
                        // project, whatever the source row held.
                        FileVO fileVO = new FileVO(fileType, fileName, fileExtension, Long.valueOf(-1), String.valueOf(newProjectId), parentType, contentType, is);
                        // The destination row must already exist under newFileId. closeStream is
                        // false because the finally block closes the stream.
                        Map filesInfo = this.updateFile(userInfo, newFileId, fileVO, true, false);
                        if(FileType.VIDEO.getFileType()==fileType || FileType.File.getFileType()==fileType){
                            // Preview needs the new file's unique key row to build its store path.
                            Row row = StoreUtil.getUniqueKeyData(userInfo, newFileId, resourceFileType.getTable(), resourceFileTableColumns.getFileId());
                            String uniqueKey = (String) row.get("UNIQUE_KEY");
                            String subPath=(String) filesInfo.get(resourceFileTableColumns.getDfsSubPath());
                            String filePath = StoreUtil.constructPath(String.valueOf(uniqueKey), (String) filesInfo.get(resourceFileTableColumns.getFileType()), (String) filesInfo.get(resourceFileTableColumns.getFileExtn()),subPath);
                            String dfsResourceId = (String) filesInfo.get(resourceFileTableColumns.getDfsResourceId());
                            PreviewEngineUtil.submitConversionEvent(userInfo.getResourceSpace(), String.valueOf(newFileId),
                                String.valueOf(newProjectId),
                                (String) filesInfo.get(resourceFileTableColumns.getBlockId()),
                                filePath,
                                dfsResourceId,
                                (Long) filesInfo.get(resourceFileTableColumns.getSize()), 
                                (String) filesInfo.get(resourceFileTableColumns.getFileExtn()), true);
                        }
                        return true;
                    } catch (Exception e) {
                        logger.log(Level.INFO, "Exception while copy file oldFileId - {0}, newFileId - {1}, Exception - {2}",
                                new String[] { String.valueOf(oldFileId), String.valueOf(newFileId), IOUtil.getExceptionAsString(e) });
                        // Any failure in the update or the preview submission becomes a generic
                        // exception. The original cause appears only in the INFO log.
                        throw new Exception("File Upload Failed");
                    }

                } finally {
                    // Runs on success, on the wrapped failure and on the early return, so the
                    // source stream is closed in every case.
                    is.close();
                }
            }
        }
        return false;
    }

    @Override
    public void renameFileName(String dbSpace, String fileName, Long fileId) throws Exception {
        // Changes only the name column, and writes through the cache utility.
        logger.log(Level.INFO, "Updating File Name for File Id: {0}, DBSpace - {1}",
            new String[] { String.valueOf(fileId), dbSpace });
        Criteria cri = new Criteria(Column.getColumn(resourceFileType.getTable(), resourceFileTableColumns.getFileId()), fileId,
            QueryConstants.EQUAL);
        Map<String, Object> values = new HashMap<>();
        values.put(resourceFileTableColumns.getFileName(), fileName);
        CacheQueryUtil.update(resourceFileType.getTable(), cri, values, dbSpace);
    }


    /**
     * This method will copy the file information from source edition to destintion edition for the corresponding project.
     * <br>If an error occurs while copying the files, the error will be thrown to the caller to handle this scenario
     * @param userInfo represents the destEntry
     * @param srcUserInfo represents the srcEntry.
     * @param srcParentId represents the srcProjectId.
     * @param destParentId represents the destProjectId.
     * @param clientKeyMapping represents the srcClientKey and destFileId.
     * @return map of source file key and new file key
     * @throws Exception
     */    
    @Override
    public Map<Long, Long> copyFilesMeta(UserInfo userInfo, UserInfo srcUserInfo, Long srcParentId, Long destParentId,
            Map<String, Long> clientKeyMapping ) throws Exception {
            // Delegates with isFileMappingNeeded true, so every copied file gets a mapping row
            // pointing at its source.
            return copyFilesMeta(userInfo,srcUserInfo,srcParentId,destParentId,clientKeyMapping,true);
        }
    
    /**
     * Copies the file metadata; mapping rows are added only if isFileMappingNeeded is true.
     *
     */
    @Override
    public Map<Long, Long> copyFilesMeta(UserInfo userInfo, UserInfo srcUserInfo, Long srcParentId, Long destParentId,
            Map<String, Long> clientKeyMapping,boolean isFileMappingNeeded) throws Exception {
        logger.log(Level.INFO, "Starting the process of copying file metadata. SrcEditionID :{0}, DestEditionID :{1}, SrcUserId :{2}, DestUserId :{3}, SrcProjectID :{4}, DestProjectID :{5} isFileMappingNeeded : {6}",
            new String[]{srcUserInfo.getResourceSpace(), userInfo.getResourceSpace(), srcUserInfo.getCreatorId(), userInfo.getCreatorId(), String.valueOf(srcParentId), String.valueOf(destParentId),String.valueOf(isFileMappingNeeded)});
        try {
            // The source rows are read first. createFileRows then builds unsaved destination rows,
            // each with its own new unique key id.
            Map<Long, FileVO> fileVOSMap = createFileVOS(userInfo, srcUserInfo, clientKeyMapping, srcParentId, destParentId);
            Map<Long, Row> fileRowsMap = createFileRows(userInfo, fileVOSMap);
            
            Persistence persistence = GraphicsPersistence.getInstance().getPersistence(userInfo.getResourceSpace());
            DataObject fileDataObject = persistence.constructDataObject();
            DataObject fileMappingDataObject = persistence.constructDataObject();
            for (Row row : fileRowsMap.values()) {
                fileDataObject.addRow(row);
            }
            // All file rows are added in one call before the keys are read. The destination ids
            // exist only after this add.
            persistence.add(fileDataObject);
            // Maps each source file key to the newly generated destination key. This is also the
            // return value.
            Map<Long, Long> fileKeyMapping = getFileKeyMapping(fileRowsMap);
            // copyFiles passes false because it copies content straight away and needs no mapping
            // to the source.
            if(isFileMappingNeeded){
            	ArrayList<Row> fileMappingRows = createFileMappingRows(fileVOSMap, fileKeyMapping);
            	for (Row row : fileMappingRows) {
            		fileMappingDataObject.addRow(row);
            	}
            	persistence.add(fileMappingDataObject);
            }
            return fileKeyMapping;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred while coping file metadata. SrcEditionID :{0}, DestEditionID :{1}, SrcUserId :{2}, DestUserId :{3}, SrcProjectID :{4}, DestProjectID :{5}.Exception :{6}",
                new String[]{srcUserInfo.getResourceSpace(), userInfo.getResourceSpace(), srcUserInfo.getCreatorId(), userInfo.getCreatorId(), String.valueOf(srcParentId), String.valueOf(destParentId), IOUtil.getExceptionAsString(ex)});
            // Logged and rethrown. File rows already added at the persistence.add stay if the
            // mapping add fails.
            throw ex;
        }
    }


    /**
     * This method is used to create FileVO instance for the source file based on the source file info.
     * @param userInfo - represents the destEntry.
     * @param srcUserInfo - represents the srcEntry.
     * @param clientKeyMapping - represents the srcClientKey and destFileId.
     * @param srcParentId - represents the src projectId.
     * @param destParentId - represents the destProjectId.
     * @return map of source file key and FileVO.
     */
    @Override
    public Map<Long, FileVO> createFileVOS(UserInfo userInfo, UserInfo srcUserInfo, Map<String, Long> clientKeyMapping, Long srcParentId, Long destParentId) throws Exception {
        logger.log(Level.INFO, "Creating FileVOS. Edition Id: {0}, UserId: {1}, project Id: {2}",
            new String[]{userInfo.getResourceSpace(), userInfo.getCreatorId(), String.valueOf(destParentId)});
        Map<Long, FileVO> fileVOSMap = new HashMap<>();
        // The values of clientKeyMapping are used as source file ids, and its keys are not read.
        // The rows are fetched from the source space together with their mapping rows.
        DataObject srcFileInfoAndFileMappingDO = getFileInfosWithMappingInfo(srcUserInfo.getResourceSpace(), clientKeyMapping.values().toArray(new Long[0]));
        // Both tables are indexed by file id so each source file's mapping row can be found by
        // key.
        Map<Object, Map<String, Object>> srcFileInfosMap = QueryUtil.getRowsAsMapOfMap(srcFileInfoAndFileMappingDO.getRows(resourceFileType.getTable()), resourceFileTableColumns.getFileId());
        Map<Object, Map<String, Object>> srcFileMappingInfosMap = QueryUtil.getRowsAsMapOfMap(srcFileInfoAndFileMappingDO.getRows(resourceFileType.getMappingTable()), resourceFileTableColumns.getFileId());
        for (Map.Entry<Object, Map<String, Object>> data : srcFileInfosMap.entrySet()) {
            Long srcFileKey = (Long) data.getKey();
            Map<String, Object> srcFileInfo = data.getValue();
            // An entry with a null value is logged and left out of the result.
            if (srcFileInfo != null) {
                FileVO fileVO = createFileVO(srcUserInfo, srcFileInfo, srcFileMappingInfosMap, srcFileKey, destParentId);
                fileVOSMap.put(srcFileKey, fileVO);
            } else {
                logger.log(Level.SEVERE, "Source file info is null for the DBKey. SrcEditionId:{0}, DestEditionId:{1}, SrcProjectId:{2}, DestProjectId:{3}, fileId:{4}",
                        new String[]{srcUserInfo.getResourceSpace(), userInfo.getResourceSpace(), String.valueOf(srcParentId), String.valueOf(destParentId), String.valueOf(srcFileKey)});
            }
        }
        // Keyed by source file key. createFileRows and createFileMappingRows keep that key.
        return fileVOSMap;

    }


	@Override
	public FileVO createFileVO(UserInfo srcUserInfo, Map<String, Object> srcFileInfo,
			Map<Object, Map<String, Object>> srcFileMappingInfosMap, Long srcFileKey,Long destParentId) {
		// The parent type value is cast to int, so the column must hold an Integer.
		int parentFileType = (int) srcFileInfo.get(resourceFileTableColumns.getParentType());
		// String.valueOf turns a null name, extension or content type into the text "null". The
		// stream is null because only metadata is copied, and the size is passed through as
		// stored, which may be null.
		FileVO fileVO = new FileVO(Integer.parseInt((String) srcFileInfo.get(resourceFileTableColumns.getFileType())),
				String.valueOf(srcFileInfo.get(resourceFileTableColumns.getFileName())),
				String.valueOf(srcFileInfo.get(resourceFileTableColumns.getFileExtn())),
				(Long) srcFileInfo.get(resourceFileTableColumns.getSize()), String.valueOf(destParentId),
				parentFileType,
				String.valueOf(srcFileInfo.get(resourceFileTableColumns.getContentType())), null);

		// Uses the same root-collapsing rule as copyFileMeta. A source that is itself a copy
		// passes on its own parent file id and owner. Otherwise the source file and space become
		// the parent.
		if (srcFileMappingInfosMap != null && srcFileMappingInfosMap.containsKey(srcFileKey)) {
			Map<String, Object> srcFileMappingInfo = srcFileMappingInfosMap.get(srcFileKey);
			// The mapping values are stored as strings, so a null column becomes "null".
			fileVO.setParentFileId(String.valueOf(srcFileMappingInfo.get(resourceFileTableColumns.getParentFileId())));
			fileVO.setParentFileOwner(
					String.valueOf(srcFileMappingInfo.get(resourceFileTableColumns.getParentFileSpaceId())));
		} else {
			fileVO.setParentFileId(String.valueOf(srcFileKey));
			fileVO.setParentFileOwner(srcUserInfo.getResourceSpace());
		}
		return fileVO;
	}
     
    /**
     * This method is used to create rows of Files table in other edition based on the source file map's file info
     *
     * @param userInfo - represents destEntry
     * @param fileVOSMap - represents file info map
     * @return map of src file key and new file rows will be returned.
     * @throws Exception
     */
    @Override
    public Map<Long, Row> createFileRows (UserInfo userInfo, Map<Long, FileVO> fileVOSMap) throws Exception {
        // Builds one unsaved row per FileVO, keyed by the same source file key. Each row allocates
        // its own unique key id.
        Map<Long, Row> fileRowsMap = new HashMap<>();
        for (Map.Entry<Long, FileVO> entry : fileVOSMap.entrySet()) {
            Row fileRow = createFileRow(userInfo, entry.getValue());
            fileRowsMap.put(entry.getKey(), fileRow);
        }
        return fileRowsMap;
    }


    /**
     * This method is used to create a row of Files table from the given file info
     *
     * @param userInfo - represents destEntry
     * @param fileVO - represents file info
     * @return new file row will be returned.
     * @throws Exception
     */
    @Override
    public Row createFileRow (UserInfo userInfo, FileVO fileVO) throws Exception {
        // Builds an unsaved file-table row. Callers persist it through addNewRow or
        // persistence.add.
        logger.log(Level.INFO, ":::CreateFileRow method called:::Edition Id : {0} Parent Id : {1}", new String[]{userInfo.getResourceSpace(), fileVO.getParentId()});
        Row row = new Row(resourceFileType.getTable());
        // The creator id, not the resource space, goes into the author column.
        row.set(resourceFileTableColumns.getAuthorName(), userInfo.getCreatorId());
        row.set(resourceFileTableColumns.getFileName(), fileVO.getFileName());
        row.set(resourceFileTableColumns.getFileType(), fileVO.getFileType());
        row.set(resourceFileTableColumns.getFileExtn(), fileVO.getFileExtn());
        row.set(resourceFileTableColumns.getUploadedTime(), System.currentTimeMillis());
        // The size is copied as given, so -1 or null can be stored until a write corrects it.
        row.set(resourceFileTableColumns.getSize(), fileVO.getFileSize());
        row.set(resourceFileTableColumns.getParentId(), fileVO.getParentId());
        row.set(resourceFileTableColumns.getParentType(), fileVO.getParentType());
        row.set(resourceFileTableColumns.getContentType(), fileVO.getContentType());
        // A unique key id is allocated on every call, even if the row is never saved.
        long uniqueKeyID= StoreUtil.getUniqueKeyId(userInfo.getResourceSpace());
        row.set(resourceFileTableColumns.getUniqueKeyId(), uniqueKeyID);
        return row;
    }


    @Override
    public ArrayList<Row> createFileMappingRows(Map<Long, FileVO> fileVOSMap, Map<Long, Long> fileKeymapping) {
        // Links each new destination key to the parent file recorded in its FileVO. A source key
        // missing from fileKeymapping gives a row with a null file id.
        ArrayList<Row> fileMappingRows = new ArrayList<>();
        for (Map.Entry<Long, FileVO> data : fileVOSMap.entrySet()) {
            Long srcFileKey = data.getKey();
            Long destFileKey = fileKeymapping.get(srcFileKey);
            Row row = createFileMappingRow(destFileKey, data.getValue().getParentFileId(), data.getValue().getParentFileOwner());
            fileMappingRows.add(row);
        }
        return fileMappingRows;
    }

    @Override
    public Row createFileMappingRow(Long fileKey, String srcFileId, String srcFileSpaceId) {
        // Builds an unsaved mapping row. The parent file id and space are passed as strings.
        Row row = new Row(resourceFileType.getMappingTable());
        row.set(resourceFileTableColumns.getFileId(), fileKey);
        row.set(resourceFileTableColumns.getParentFileId(), srcFileId);
        row.set(resourceFileTableColumns.getParentFileSpaceId(), srcFileSpaceId);
        return row;
    }

    @Override
    public Map<Long, Long> getFileKeyMapping(Map<Long, Row> fileRows) {
        // Reads the file id from each row, which is filled in only after the rows were added, as
        // copyFilesMeta does before calling this.
        Map<Long, Long> fileKeyMapping = new HashMap<>();
        for (Map.Entry<Long, Row> entry : fileRows.entrySet()) {
            fileKeyMapping.put(entry.getKey(), (Long) entry.getValue().get(resourceFileTableColumns.getFileId()));
        }
        return fileKeyMapping;
    }

    @Override
    public void fileDFSCopy(UserInfo userInfo, Long destParentId) throws  Exception{
        logger.log(Level.INFO, ":::fileDFSCopy Method called::: Edition Id: {0}, User Id: {1}, Project Id: {2}", new String[] {userInfo.getResourceSpace(), userInfo.getCreatorId(), String.valueOf(destParentId)});
        try{
            // Loads the destination parent's files together with their mapping rows.
            // populateFileMaps then groups them by source edition and source project.
            DataObject filesInfoDataObject = getFileInfosWithMappingInfo(userInfo.getResourceSpace(), destParentId);
            Map<String, Set<Long>> srcEditionMap = new HashMap<>();
            Map<Long, Map<Long, Long>> srcProjectMap = new HashMap<>();
            populateFileMaps(userInfo, srcEditionMap, srcProjectMap, filesInfoDataObject, destParentId);
            for(Map.Entry<String, Set<Long>> srcEditionMapData : srcEditionMap.entrySet()) {
                String srcEditionId = srcEditionMapData.getKey();
                // Only the DFS owner space and resource space are set on this UserInfo, both to
                // the source edition id. That is enough for the store lookups made with it.
                UserInfo srcUserInfo = new UserInfo();
                srcUserInfo.setDFSOwnerSpace(srcEditionId);
                srcUserInfo.setResourceSpace(srcEditionId);
                // One content copy runs per source project. srcProjectMap gives that project's map
                // of source file ids to destination file ids.
                for(Long srcProjectId : srcEditionMapData.getValue()) {
                    dfsFileCopyHandling(userInfo, srcUserInfo, srcProjectMap.get(srcProjectId), filesInfoDataObject, srcProjectId, destParentId);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred while copying file streams. Edition Id: {0}, User Id: {1}, Project Id: {2}. Exception : {3} ", new String[] {userInfo.getResourceSpace(), userInfo.getCreatorId(), String.valueOf(destParentId),IOUtil.getExceptionAsString(ex)});
            throw ex;
        }
    }


   
    @Override
    public void populateFileMaps(UserInfo userInfo, Map<String, Set<Long>> srcEditionMap, Map<Long, Map<Long, Long>> srcProjectMap, DataObject filesInfoDataObject, Long parenteId) throws Exception {
        logger.log(Level.INFO, "Initiating the process to populate maps for Edition, Project. Edition ID: {0}, User Id: {1},  Project Id: {2}", new String[] {userInfo.getResourceSpace(), userInfo.getCreatorId(), String.valueOf(parenteId)});
        // Both tables are indexed by file id. Every file row is expected to have a mapping row
        // under the same id.
        Map<Object, Map<String, Object>> fileInfos = QueryUtil.getRowsAsMapOfMap(filesInfoDataObject.getRows(resourceFileType.getTable()), resourceFileTableColumns.getFileId());
        Map<Object, Map<String, Object>> fileMappingInfos = QueryUtil.getRowsAsMapOfMap(filesInfoDataObject.getRows(resourceFileType.getMappingTable()), resourceFileTableColumns.getFileId());
        Map<String, Map<Long, Long>> srcEditionWiseFileMap = new HashMap<>();
        for(Map.Entry<Object, Map<String, Object>> fileInfo : fileInfos.entrySet()){
            Long destFileId = (Long) fileInfo.getKey();
			Map<String, Object> fileMappingInfo = fileMappingInfos.get(destFileId);
			Long srcFileId = (Long) fileMappingInfo.get(resourceFileTableColumns.getParentFileId());
			// String.valueOf turns the space id into a string key, and null into "null".
			String srcEditionId = String.valueOf(fileMappingInfo.get(resourceFileTableColumns.getParentFileSpaceId()));
	        // Groups source-to-destination file ids by source edition. Example: 11→101 and 12→102,
	        // both in E, give {E: {101: 11, 102: 12}}.
	        srcEditionWiseFileMap.computeIfAbsent(srcEditionId, k ->  new HashMap<>()).put(srcFileId,  destFileId);

		}
        logger.log(Level.INFO," Parent Edition wise FileMap size : {0}, map : {1}", new String[] { String.valueOf(srcEditionWiseFileMap.size()), String.valueOf(srcEditionWiseFileMap) });
        for(String srcEditionId : srcEditionWiseFileMap.keySet()) {
            Set<Long> srcProjectIds = new HashSet<>();
            Map<Long, Long> fileIdsMap = srcEditionWiseFileMap.get(srcEditionId);
            Long[] srcFileIds = fileIdsMap.keySet().toArray(new Long[0]);
            // One database query per source edition loads the parent id of each source file.
            Map<Object, Map<String, Object>> parentFileInfos =  getSourceFileMetaInfo(srcEditionId, srcFileIds);
            for(Long srcFileId : srcFileIds){
                Map<String, Object> parentFileInfo = parentFileInfos.get(srcFileId);
                Long srcProjectId = (Long) parentFileInfo.get("PARENT_ID");
				srcProjectIds.add(srcProjectId);
				// Example: source rows 101 and 102 with PARENT_ID 7 and 8 give srcEditionMap {E:
				// {7, 8}} and srcProjectMap {7: {101: 11}, 8: {102: 12}}.
				srcProjectMap.computeIfAbsent(srcProjectId, k -> new HashMap<>()).put(srcFileId,fileIdsMap.get(srcFileId));         
            }
            srcEditionMap.put(srcEditionId, srcProjectIds);
        }
        logger.log(Level.INFO, "populated Map sizes - Edition Map: {0}, Project Map: {1}", new String[] {String.valueOf(srcEditionMap.size()), String.valueOf(srcProjectMap.size())});
    }
   
    
    /**
     * Get the SourceFile Meta Info, Method used to derive MetaInfo using getRowsAsMapOfMap() method
     * 
     * @param dbSpace - Edition Id
     * @param fileIds - FileIds of the rows to be fetched
     * @return - Fileinfo Map
     * @throws Exception
     */
    @Override
    public Map getSourceFileMetaInfo(String dbSpace, Long[] fileIds) throws Exception {
        // Returns all columns of the matched rows, keyed by file id value. populateFileMaps reads
        // PARENT_ID from each of them.
        Criteria cri = new Criteria(new Column(resourceFileType.getTable(), resourceFileTableColumns.getFileId()), fileIds, QueryConstants.IN);
        return QueryUtil.getRowsAsMapOfMap(resourceFileType.getTable(), cri, resourceFileTableColumns.getFileId(), dbSpace);
    }

    /**
     * This method is used to handle the DFS copy of files which involves streaming the source file and writing them as new file in the DFS.
     * @param destUserInfo - represents the destEntry.
     * @param srcUserInfo - represents the srcEntry.
     * @param fileKeyMapping - represents the file key mapping of dest and src project fileKeys.
     * @param fileDataObject - represents the file rows of the destination project.
     * @param srcParentId - represents the srcProjectId.
     * @param destParentId - represents the destProjectId.
     */
    @Override
    public void dfsFileCopyHandling(UserInfo destUserInfo, UserInfo srcUserInfo, Map<Long, Long> fileKeyMapping, DataObject fileDataObject, Long srcParentId, Long destParentId) throws Exception {
        logger.log(Level.INFO, "Initiating the process for DFS copy. SrcEdition Id: {0}, DestEdition Id: {1}, SrcUser Id: {2}, DestUser Id: {3}, SrcProject Id: {4}, DestProject Id: {5}.", new String[] {srcUserInfo.getResourceSpace(), destUserInfo.getResourceSpace(), srcUserInfo.getCreatorId(), destUserInfo.getCreatorId(), String.valueOf(srcParentId), String.valueOf(destParentId)});
        try{
            // The destination rows supply the file type and extension used to read each source
            // file.
            Map<Object, Map<String, Object>> fileInfos = QueryUtil.getRowsAsMapOfMap(fileDataObject.getRows(resourceFileType.getTable()), resourceFileTableColumns.getFileId());
            // Only files whose source stream could be opened are included, keyed by destination
            // file id.
            Map<Long, DFSContentMap> dfsContentMapList = getDFSMapList(srcUserInfo, destUserInfo, fileKeyMapping, fileInfos, srcParentId, destParentId);
            // If no stream was opened, nothing is written and all mappings stay.
            if (!dfsContentMapList.isEmpty()){
                logger.log(Level.INFO, "Initiating the process for DFS copy. FileIds : {0}.", new String[] {String.valueOf(dfsContentMapList.keySet())});
                // A single destination store handles every destination file id in the batch.
                Store destStore = StoreFactory.getInstance().getStore(destUserInfo, dfsContentMapList.keySet().toArray(new Long[0]), resourceFileType.getStore());
                // All contents are written in one writeAtomicContent call, with the destination
                // parent id as a string.
                destStore.writeAtomicContent(destUserInfo, null, new ArrayList<>(dfsContentMapList.values()), String.valueOf(destParentId));
                // Mapping rows are removed only after the write returns, and only for files that
                // were written. A file whose stream was null keeps its mapping and still resolves
                // to the source.
                removeFilesMapping(destUserInfo, fileDataObject, dfsContentMapList.keySet().toArray(new Long[0]), destParentId);
                // Preview runs last, after the content exists at the destination.
                generatePreview(destUserInfo, new ArrayList<>(dfsContentMapList.values()), destParentId);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred while coping DFS. SrcEdition Id: {0}, DestEdition Id: {1}, SrcUser Id: {2}, DestUser Id: {3}, SrcProject Id: {4}, DestProject Id: {5}. Exception :{6}", new String[] {srcUserInfo.getResourceSpace(), destUserInfo.getResourceSpace(), srcUserInfo.getCreatorId(), destUserInfo.getCreatorId(), String.valueOf(srcParentId), String.valueOf(destParentId),IOUtil.getExceptionAsString(ex)});
            throw ex;
        }
    }

    /**
     * Retrieves a list of {@link DFSContentMap} objects containing mappings for file content between source and destination.
     * 
     * @param srcUserInfo   The {@link UserInfo} object containing information about the source user.
     * @param destUserInfo  The {@link UserInfo} object containing information about the destination user.
     * @param fileKeyMapping A map containing file key mappings between source and destination project file IDs.
     * @param fileInfos     A map containing file information with file IDs and their corresponding attributes.
     * @param srcParentId   The parent source project ID.
     * @param destParentId  The parent destination project ID.
     * @return A map containing file ID as the key ({@link Long}) and a corresponding {@link DFSContentMap} object.
     * @throws Exception    Indicates a failure in retrieving the file map list.
     */
    private Map<Long, DFSContentMap> getDFSMapList(UserInfo srcUserInfo, UserInfo destUserInfo, Map<Long, Long> fileKeyMapping, Map<Object, Map<String, Object>> fileInfos, Long srcParentId, Long destParentId) throws Exception {
        logger.log(Level.INFO, "::::Initiating DFSContentMap list creation::::SrcEdition Id: {0}, DestEdition Id: {1}, SrcUser Id: {2}, DestUser Id: {3}, SrcProject Id: {4}, DestProject Id: {5}", new String[] {srcUserInfo.getResourceSpace(), destUserInfo.getResourceSpace(), srcUserInfo.getCreatorId(), destUserInfo.getCreatorId(), String.valueOf(srcParentId), String.valueOf(destParentId)});
        try{
            // One source store is opened for all source file ids of this project.
            Store srcFileStore = StoreFactory.getInstance().getStore(srcUserInfo, fileKeyMapping.keySet().toArray(new Long[0]), resourceFileType.getStore());
            Map<Long, DFSContentMap> dfsContentMapList = new HashMap<>();
            for (Long srcFileId : fileKeyMapping.keySet()){
                Long destFileId = fileKeyMapping.get(srcFileId);
                // The type and extension come from the destination row. The metadata copy made
                // them equal to the source's.
                Map<String,Object> fileInfo = fileInfos.get(destFileId);
                String fileType = String.valueOf(fileInfo.get(resourceFileTableColumns.getFileType()));
                String fileExtn = String.valueOf(fileInfo.get(resourceFileTableColumns.getFileExtn()));
                // Streams are not closed here. They are handed to the caller inside each
                // DFSContentMap for writeAtomicContent to consume.
                InputStream is = srcFileStore.read(srcFileId, fileType, fileExtn, String.valueOf(srcParentId));
                if (is != null) {
                    // The content map carries the destination file id as its resource id, so it is
                    // written under the new file.
                    DFSContentMap dfsContentMap = new DFSContentMap(destFileId, null, is, fileExtn, fileType);
                    dfsContentMapList.put(destFileId, dfsContentMap);
                }else {
                    // A missing source stream is logged and the file is left out, rather than
                    // stopping the batch.
                    logger.log(Level.SEVERE,"Inputstream is null for the given fileId."+
                        "EditionId : {0}, UserId : {1}, ProjectId : {2}, FileId : {3}",
                        new String [] {srcUserInfo.getResourceSpace(),srcUserInfo.getCreatorId(),String.valueOf(srcParentId),String.valueOf(srcFileId)}
                    );
                }
            }
            return dfsContentMapList;
        }catch (Exception ex){
            logger.log(Level.SEVERE, "Exception occurred while creating creating DFSContentMap List."+"SrcEdition Id: {0}, DestEdition Id: {1}, SrcUser Id: {2}, DestUser Id: {3}, SrcProject Id: {4}, DestProject Id: {5}."+"Exception : {6}",
                new String[] {srcUserInfo.getResourceSpace(), destUserInfo.getResourceSpace(), srcUserInfo.getCreatorId(), destUserInfo.getCreatorId(), String.valueOf(srcParentId), String.valueOf(destParentId), IOUtil.getExceptionAsString(ex)}
            );
            throw ex;
        }
    }
    
    /**
     * This function is used to fetch required fileIds from ContentMap List based on the file type.
     * Omits fileIds which does not require preview generation
     * 
     * @param contentMapList to specify the ContentMapList of requested parentFileId
     * @return ArrayList to get the fileIds
     */
    private ArrayList<Long> getFileIds(List<DFSContentMap> contentMapList) {
        // Keeps the resource ids of VIDEO and File entries only. The type string must parse as an
        // int.
        ArrayList<Long> fileIds = new ArrayList<>();
        for(DFSContentMap contentMap : contentMapList) {
            if (FileType.VIDEO.getFileType() == Integer.parseInt(contentMap.getFileType()) || FileType.File.getFileType() == Integer.parseInt(contentMap.getFileType())) {
                fileIds.add(contentMap.getResourceId());
            }
        }
        return fileIds;
    } 

    
    /**
     * For each requested fileId, required details are fetched using the UniqueKey mapping attributes and preview 
     * generation is requested through PreviewEngineUtil
     * 
     * @param userInfo to specify the userDetails of requested preview generation on copy
     * @param contentMapList to specify the DfsContent of parentFileId
     * @param parentId to specify parentFileId
     */
    private void generatePreview(UserInfo userInfo, List<DFSContentMap> contentMapList, Long parentId) throws Exception {
        // Only VIDEO and File entries get a preview. An empty list returns without any query.
        ArrayList<Long> fileIds = getFileIds(contentMapList);
        logger.log(Level.INFO, "Total number of file IDS:{0}", new Integer[]{fileIds.size()});
        if (!fileIds.isEmpty()) {
            logger.log(Level.INFO, "Initiating the process for generating preview. Edition Id : {0}, User Id : {1}, Project Id : {2}, fileIds : {3}", new String[]{userInfo.getResourceSpace(), userInfo.getCreatorId(), String.valueOf(parentId), fileIds.toString()});
            try {
                // Reads the destination rows from the database together with their UniqueKeys
                // rows, not from the in-memory DataObject.
                DataObject fileInfos = getFileInfoWithUniqueKeys(userInfo, new HashSet<>(fileIds));
                for (Long fileId : fileIds) {
                    logger.log(Level.INFO, "Initiating the process for generating preview. Edition Id : {0}, User Id : {1}, Project Id : {2}, file Id: {3}", new String[]{userInfo.getResourceSpace(), userInfo.getCreatorId(), String.valueOf(parentId), String.valueOf(fileId)});
                    Criteria criteria = new Criteria(new Column(resourceFileType.getTable(), resourceFileTableColumns.getFileId()), fileId, QueryConstants.EQUAL);
                    Row fileRow = fileInfos.getRow(resourceFileType.getTable(), criteria);
                    // The unique key row is found by the unique key id stored on the file row, and
                    // its key builds the store path.
                    Criteria uniqueKeyCriteria = new Criteria(new Column("UniqueKeys", "UNIQUE_KEY_ID"), fileRow.get(resourceFileTableColumns.getUniqueKeyId()), QueryConstants.EQUAL);
                    Row uniqueKeyRow = fileInfos.getRow("UniqueKeys", uniqueKeyCriteria);
                    String uniqueKey = (String) uniqueKeyRow.get("UNIQUE_KEY");
                    String subPath = (String) fileRow.get(resourceFileTableColumns.getDfsSubPath());
                    String filePath = StoreUtil.constructPath(String.valueOf(uniqueKey), String.valueOf(fileRow.get(resourceFileTableColumns.getFileType())), String.valueOf(fileRow.get(resourceFileTableColumns.getFileExtn())), subPath);
                    String dfsResourceId = (String) fileRow.get(resourceFileTableColumns.getDfsResourceId());
                    // The parent and block id go through String.valueOf, so a null value is sent
                    // as "null".
                    PreviewEngineUtil.submitConversionEvent(userInfo.getResourceSpace(), String.valueOf(fileId),
                        String.valueOf(fileRow.get(resourceFileTableColumns.getParentId())),
                        String.valueOf(fileRow.get(resourceFileTableColumns.getBlockId())),
                        filePath,
                        dfsResourceId,
                        (Long) fileRow.get(resourceFileTableColumns.getSize()),
                (String) fileRow.get(resourceFileTableColumns.getFileExtn()), true);
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception Occurred while Generating Preview. Edition Id : {0}, User Id : {1}, Project Id : {2}. Exception : {3}", new String[]{userInfo.getResourceSpace(), userInfo.getCreatorId(), String.valueOf(parentId),IOUtil.getExceptionAsString(ex)});
                throw ex;
            }
        }
    }


    /**
     * This method is used to delete the file mapping rows
     *
     * @param userInfo - represents the userInfo.
     * @param fileDataObject - represents the destination project or document's fileInfo as a DataObject.
     * @param fileIds - represents the destination project or document's fileIds.
     * @param parentId - represents the destination projectId or DocumentId.
     */
    @Override
    public void removeFilesMapping(UserInfo userInfo, DataObject fileDataObject, Long[] fileIds, Long parentId) throws  Exception{
        logger.log(Level.INFO, "Initiating the process for Deleting FilesMapping. Edition Id : {0}, User Id : {1}, Project Id : {2}, fileIds : {3}", new String[]{ userInfo.getResourceSpace(), userInfo.getCreatorId(), String.valueOf(parentId), Arrays.toString(fileIds)});
        try{
            // The rows are deleted inside the in-memory DataObject first. persistence.update then
            // applies that DataObject, including any other pending changes it carries.
            Criteria cri = new Criteria(new Column(resourceFileType.getMappingTable(), resourceFileTableColumns.getFileId()), fileIds, QueryConstants.IN);
            fileDataObject.deleteRows(resourceFileType.getMappingTable(), cri);
            Persistence persistence = GraphicsPersistence.getInstance().getPersistence(userInfo.getResourceSpace());
            persistence.update(fileDataObject);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred while Deleting FileMapping Rows. Edition Id : {0}, User Id : {1}, Project Id : {2}, fileIds : {3}. Exception : {4}", new String[] { userInfo.getResourceSpace(), userInfo.getCreatorId(), String.valueOf(parentId), Arrays.toString(fileIds),IOUtil.getExceptionAsString(ex)});
            throw ex;
        }
    }

    @Override
    public Map<Long,Long> copyFiles(UserInfo srcUserInfo, UserInfo destUserInfo, Long srcParentId, Long destParentId, Map<String,Long> srcFilesMap) throws Exception {
    	logger.log(Level.INFO, "Starting the process of copying files. SrcEditionID :{0}, DestEditionID :{1}, SrcUserId :{2}, DestUserId :{3}, SrcProjectID :{4}, DestProjectID :{5} ",
                new String[]{srcUserInfo.getResourceSpace(), destUserInfo.getResourceSpace(), srcUserInfo.getCreatorId(), destUserInfo.getCreatorId(), String.valueOf(srcParentId), String.valueOf(destParentId)});
    	// Copies metadata without mapping rows, because content is copied right away. The returned
    	// map goes from source file key to destination file key.
    	Map<Long, Long> fileKeyMapping = copyFilesMeta(destUserInfo, srcUserInfo, srcParentId, destParentId, srcFilesMap, false);
    	Map<Object, Map<String, Object>> destFileMap = new HashMap<>();
    	try {	
    		// Each new destination row is re-read from the cache to supply the file type and
    		// extension for the source reads.
    		for(Long destFileKey : fileKeyMapping.values()) {
    			destFileMap.put(destFileKey,getFileInfo(destUserInfo,destFileKey));
    		}
    		// Streams are opened for every source file. Files whose stream is null are left out
    		// and keep a row without content.
    		Map<Long, DFSContentMap> dfsContentMapList = getDFSMapList(srcUserInfo, destUserInfo, fileKeyMapping, destFileMap, srcParentId, destParentId);
    		if (!dfsContentMapList.isEmpty()) {
    			logger.log(Level.INFO, "Initiating the process for DFS Files copy. FileIds : {0}.", new String[] { String.valueOf(dfsContentMapList.keySet()) });
    			Store destStore = StoreFactory.getInstance().getStore(destUserInfo, dfsContentMapList.keySet().toArray(new Long[0]),resourceFileType.getStore());
    			// Writes all available contents in one atomic call, then submits previews for
    			// VIDEO and File types.
    			destStore.writeAtomicContent(destUserInfo, null, new ArrayList<>(dfsContentMapList.values()), String.valueOf(destParentId));
    			generatePreview(destUserInfo, new ArrayList<>(dfsContentMapList.values()), destParentId);
    		}
    	}catch (Exception e) {
    		logger.log(Level.SEVERE, "Exception occurred while coping DFS. SrcEdition Id: {0}, DestEdition Id: {1}, SrcUser Id: {2}, DestUser Id: {3}, SrcProject Id: {4}, DestProject Id: {5}. Exception :{6}", new String[] {srcUserInfo.getResourceSpace(), destUserInfo.getResourceSpace(), srcUserInfo.getCreatorId(), destUserInfo.getCreatorId(), String.valueOf(srcParentId), String.valueOf(destParentId),IOUtil.getExceptionAsString(e)});
    		// Logged and rethrown. The metadata rows created at copyFilesMeta stay even when the
    		// content copy fails.
    		throw e;
    	}
    	return fileKeyMapping;
    }


}
