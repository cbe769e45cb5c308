package com.zoho.graphics.common.media.api;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.zoho.graphics.common.vo.MediaFileVO;
import com.zoho.graphics.common.vo.MediaFilesInfo;
import com.zoho.graphics.common.vo.UserInfo;

import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface MediaFilesAPI 
{
	public static final int MEDIA_TYPE_AUDIO = 2;

	public static final int MEDIA_TYPE_VIDEO = 3;

	public static final String MEDIA_TYPE_NAME_AUDIO = "audio";
	
	public static final String MEDIA_TYPE_NAME_VIDEO = "video";

	public MediaFilesInfo addMediaFile(UserInfo userInfo, MediaFileVO mediaFileVO, Long mediaId, boolean taskExec, boolean isRedis) throws Exception;
	
	public MediaFilesInfo updateMediaFile(UserInfo userInfo, Long mediaId, MediaFileVO mediaFileVO,boolean taskExec,boolean isCopy) throws Exception;

	public boolean copyMedia(UserInfo sourceUserInfo, UserInfo targetUserInfo, Long sourceDocId, Long targetDocId, Long sourceMediaId, Long mediaId, String mediaType) throws Exception;
	
	public MediaFilesInfo getMediaFileInfo(String presentationId, Long mediaId) throws Exception;

	public MediaFilesInfo getMediaFileInfoFromDB(String presentationId,Long mediaId) throws Exception ;
	
	public Collection<MediaFilesInfo> getMediaFileInfos(String presentationId, Long docId) throws Exception;
	
	public Map getMediaMetaInfo(UserInfo userInfo, Long[] docIds) throws Exception;
	
	public InputStream readMediaFile(UserInfo userInfo, Long docId,String type,String versionFlag,String mediaId) throws Exception;
	
	public Long copyMediaMeta(Long docId, UserInfo targetUserInfo, UserInfo collab_UserInfo, Long targetdocId, Long mediaId, int mediaType);
	
	public MediaFilesInfo copyMediaMeta(UserInfo sourceUserInfo,Long doc_id,UserInfo targetUserInfo,Long targetDocId,int mediaType) throws Exception;

	public void copyMediaFiles(UserInfo sourceUserInfo, Long docId, UserInfo targetUserInfo) throws Exception;
	
	public void  deleteMediaMappingRow(String entityId, Long mediaId) throws Exception;

	public boolean isMediaFilesCopied(UserInfo sourceUserInfo, long docId) throws Exception;

	public InputStream getMediaFileStream(UserInfo userInfo, Long docId, Long mediaId, String mediaType, String versionType,int contentType) throws Exception;

	public SelectQuery getMediaQuery(UserInfo userInfo, Long docId) throws Exception;

	public Map getMediaMappingInfo(String ownerId, Long mediaId) throws Exception;
	
	public DataObject getMediaFileInfoWithUniqueKeys(UserInfo userInfo, Set<Long> keys) throws Exception;
	
	public String deleteLibraryMedias(String[] mediaIds,int mediaType,boolean isList) throws Exception;

	public long getAllMediaFileSize(String ownerId, Long[] mediaIds) throws Exception;

	public void renameMediaName(String ownerId,String type, Long mediaId) throws Exception;
	
	Map<Long, Long> copyMediasMeta(UserInfo sourceUserInfo, UserInfo colab_UserInfo, Long docId, Long targetDocId,Map<String, Long> mediaIds) throws Exception;
	
	public void mediaDFSCopy(UserInfo user, Long docId) throws Exception;
	
}
