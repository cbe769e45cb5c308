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

public interface FilesAPI {

	void setResourceFileType(ResourceFileType resourceType);


	Map addFile(UserInfo userInfo, FileVO fileInfo, boolean useDefaultSpace, boolean useNewTx) throws Exception;

	Map updateFile(UserInfo userInfo, Long fileId, FileVO fileInfo, boolean useDefaultSpace, boolean useNewTx) throws Exception;

	Map getFileInfo(String resourceSpace, Long fileId) throws Exception;

	Map getFileInfo(String resourceSpace, Long[] fileId) throws Exception;
	
	Map getFileInfoFromDB(String resourceSpace, Long fileId) throws Exception;

	long getAllFileSize(String resourceSpace, Long[] fileIds) throws Exception;

	Map getFileInfo(UserInfo userInfo, Long fileId) throws Exception;

	Collection getFileInfos(String resourceSpace, Long fileId) throws Exception;
	
	public DataObject getFileInfosWithMappingInfo(String resourceSpace, Long attachmentId) throws Exception;
	
	public DataObject getFileInfosWithMappingInfo(String resourceSpace, Long[] attachmentIds) throws Exception;

	DataObject getFileInfoWithUniqueKeys(UserInfo userInfo, Set<Long> uniqueKeyIds) throws Exception;
	
	public InputStream readFile(UserInfo userInfo, Long blockId, String stringKey, String dfsSubPath, String encryptKey) throws Exception;

	boolean deleteFile(String resourceSpace, String blockId) throws Exception;

	Long copyFileMeta(Long fileId, UserInfo fromInfo, UserInfo toInfo,
            Long fromOwnerId, Long toOwnerId, int resourcetype);

	Map copyFileMeta(UserInfo fromInfo, Long fileId, UserInfo toInfo, Long toOwnerId, int resourcetype) throws Exception;

	void copyFiles(UserInfo fromInfo, Long ownerId, UserInfo toInfo) throws Exception;

    public void deleteMappingRow(String resourceSpace, Long attachId) throws Exception;

	boolean isFilesCopied(UserInfo userInfo, long id) throws Exception;
	
	InputStream getFileStream(UserInfo userInfo,Long attachmentId, Long moduleId, String moduleName,String actionName,int versionNumber) throws Exception;

	SelectQuery getQuery(UserInfo userInfo, Long moduleId);
	
	public Map getFileMappingInfo(String resourceSpace, Long attachId) throws Exception;

	public boolean copyFile(UserInfo source, UserInfo target, Long fileId, Long sourceOwnerId,
			 Long targetOwnerId,Long mappingId, String path) throws Exception;

	public void renameFileName(String resourceSpace, String newName, Long fileId) throws Exception;

	Map<Long, Long> copyFilesMeta(UserInfo fromInfo, UserInfo toInfo, Long fromOwnerId, Long toOwnerId, Map<String, Long> keyIdMap) throws Exception;

	Map<Long, Long> copyFilesMeta(UserInfo fromInfo, UserInfo toInfo, Long fromOwnerId, Long toOwnerId, Map<String, Long> keyIdMap, boolean useNewTx) throws Exception;
	
	Map<Long, FileVO> createFileVOS(UserInfo srcUserInfo, UserInfo tgtUserInfo, Map<String, Long> tgtOwnerKeyMap, Long fromKeyId, Long toKeyId) throws Exception;
    
	FileVO createFileVO(UserInfo tgtUserInfo, Map<String, Object> fileInfo, Map<Object, Map<String, Object>> uniqueKeyMap, Long fromKeyId, Long toKeyId);
	
	Map<Long, Row> createFileRows(UserInfo tgtUserInfo, Map<Long, FileVO> fileVOs) throws Exception;
	
	Row createFileRow(UserInfo tgtUserInfo, FileVO vo) throws Exception;
	
	ArrayList<Row> createFileMappingRows(Map<Long, FileVO> fileIdMap, Map<Long, Long> ownerFileId);

	Row createFileMappingRow(Long ownerId, String mappingName, String fieldName);
	
	Map<Long, Long> getFileKeyMapping(Map<Long, Row> fileRows);

	void fileDFSCopy(UserInfo sourceUserInfo, Long sourceId) throws Exception;

	void populateFileMaps(UserInfo userInfo, Map<String, Set<Long>> moduleFileAttMap, Map<Long, Map<Long, Long>> moduleFromToIdMap, DataObject dataObject, Long moduleId) throws Exception;
	
	Map getSourceFileMetaInfo(String resourceSpace, Long[] fileIds) throws Exception;
  
	void dfsFileCopyHandling(UserInfo sourceUserInfo, UserInfo targetUserInfo, Map<Long, Long> sourceIdMap, 
	    DataObject dataObject, Long sourceId, Long targetId) throws Exception;
  
	void removeFilesMapping(UserInfo userInfo, DataObject dataObject, Long[] ownerAttachmentIds, Long ownerId) throws Exception;

	Map<Long, Long> copyFiles(UserInfo sourceUserInfo, UserInfo targetUserInfo, Long sourceId, Long targetId, Map<String, Long> ownerFieldMap) throws Exception;

}
