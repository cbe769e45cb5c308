package com.zoho.graphics.common.files.api;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.graphics.common.enums.ResourceFileType;
import com.zoho.graphics.common.vo.FileVO;
import com.zoho.graphics.common.vo.UserInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * File metadata and content operations for one resource file type. The file type is chosen by
 * setResourceFileType.
 */
public interface FilesAPI {

	/**
	 * Must be called before any other method, because it selects the tables, columns and store
	 * used by all of them.
	 */
	void setResourceFileType(ResourceFileType resourceFileType);


	/**
	 * Content is written to the file store only when writeToDFS is true. closeStream decides
	 * whether the writer stream is closed.
	 */
	Map addFile(UserInfo userInfo, FileVO fileInfo, boolean writeToDFS, boolean closeStream) throws Exception;

	Map updateFile(UserInfo userInfo, Long fileId, FileVO fileInfo, boolean writeToDFS, boolean closeStream) throws Exception;

	Map getFileInfo(String resourceSpace, Long fileId) throws Exception;

	Map getFileInfo(String resourceSpace, Long[] fileId) throws Exception;
	
	Map getFileInfoFromDB(String resourceSpace, Long fileId) throws Exception;

	long getAllFileSize(String resourceSpace, Long[] fileIds) throws Exception;

	Map getFileInfo(UserInfo userInfo, Long fileId) throws Exception;

	Collection getFileInfos(String resourceSpace, Long parentId) throws Exception;
	
	public DataObject getFileInfosWithMappingInfo(String resourceSpace, Long parentId) throws Exception;
	
	public DataObject getFileInfosWithMappingInfo(String resourceSpace, Long[] fileIds) throws Exception;

	DataObject getFileInfoWithUniqueKeys(UserInfo userInfo, Set<Long> fileIds) throws Exception;
	
	public InputStream readFile(UserInfo userInfo, Long fileId, String extn, String encryptionKey, String fileType) throws Exception;

	boolean deleteFile(String resourceSpace, String fileId) throws Exception;

	/**
	 * Returns the new file id, or null when the copy fails.
	 */
	Long copyFileMeta(Long fileId, UserInfo fromInfo, UserInfo toInfo,
            Long fromOwnerId, Long toOwnerId, int resourcetype);

	/**
	 * Returns the new file row as a map, or null when the source file is not found.
	 */
	Map copyFileMeta(UserInfo fromInfo, Long fileId, UserInfo toInfo, Long toOwnerId, int resourcetype) throws Exception;

	void copyFiles(UserInfo toInfo, Long ownerId, UserInfo fromInfo) throws Exception;

    public void deleteMappingRow(String resourceSpace, Long fileId) throws Exception;

	/**
	 * True when the parent has no file mapping rows left.
	 */
	boolean isFilesCopied(UserInfo userInfo, long parentId) throws Exception;
	
	InputStream getFileStream(UserInfo userInfo,Long parentId, Long fileId, String fileType,String extn,int offset) throws Exception;

	SelectQuery getQuery(UserInfo userInfo, Long parentId);
	
	public Map getFileMappingInfo(String resourceSpace, Long fileId) throws Exception;

	public boolean copyFile(UserInfo target, UserInfo source, Long sourceOwnerId, Long targetOwnerId,
			 Long sourceFileId,Long targetFileId, String clientKey) throws Exception;

	public void renameFileName(String resourceSpace, String newName, Long fileId) throws Exception;

	Map<Long, Long> copyFilesMeta(UserInfo toInfo, UserInfo fromInfo, Long fromOwnerId, Long toOwnerId, Map<String, Long> keyIdMap) throws Exception;

	/**
	 * File rows are always added. Mapping rows are added only when isFileMappingNeeded is true.
	 */
	Map<Long, Long> copyFilesMeta(UserInfo toInfo, UserInfo fromInfo, Long fromOwnerId, Long toOwnerId, Map<String, Long> keyIdMap, boolean isFileMappingNeeded) throws Exception;
	
	Map<Long, FileVO> createFileVOS(UserInfo tgtUserInfo, UserInfo srcUserInfo, Map<String, Long> tgtOwnerKeyMap, Long fromKeyId, Long toKeyId) throws Exception;
    
	FileVO createFileVO(UserInfo srcUserInfo, Map<String, Object> fileInfo, Map<Object, Map<String, Object>> fileMappingInfoMap, Long fromKeyId, Long toKeyId);
	
	Map<Long, Row> createFileRows(UserInfo tgtUserInfo, Map<Long, FileVO> fileVOs) throws Exception;
	
	Row createFileRow(UserInfo tgtUserInfo, FileVO vo) throws Exception;
	
	ArrayList<Row> createFileMappingRows(Map<Long, FileVO> fileIdMap, Map<Long, Long> fileKeyMapping);

	Row createFileMappingRow(Long fileId, String srcFileId, String srcFileSpaceId);
	
	/**
	 * Maps each source key to the file id held by its row. The rows must already have been added
	 * for the ids to be present.
	 */
	Map<Long, Long> getFileKeyMapping(Map<Long, Row> fileRows);

	void fileDFSCopy(UserInfo targetUserInfo, Long targetId) throws Exception;

	void populateFileMaps(UserInfo userInfo, Map<String, Set<Long>> srcEditionMap, Map<Long, Map<Long, Long>> srcProjectMap, DataObject dataObject, Long parentId) throws Exception;
	
	Map getSourceFileMetaInfo(String resourceSpace, Long[] fileIds) throws Exception;
  
	void dfsFileCopyHandling(UserInfo targetUserInfo, UserInfo sourceUserInfo, Map<Long, Long> sourceIdMap, 
	    DataObject dataObject, Long sourceId, Long targetId) throws Exception;
  
	void removeFilesMapping(UserInfo userInfo, DataObject dataObject, Long[] fileIds, Long parentId) throws Exception;

	/**
	 * Copies metadata and content. It returns source file id to destination file id.
	 */
	Map<Long, Long> copyFiles(UserInfo sourceUserInfo, UserInfo targetUserInfo, Long sourceId, Long targetId, Map<String, Long> sourceFilesMap) throws Exception;

}
