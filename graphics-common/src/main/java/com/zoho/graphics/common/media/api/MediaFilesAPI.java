/*
 * Declares the operations for adding, updating, reading, copying and deleting audio and video
 * media tied to documents, addressed by media id together with a user, an owner id or a database
 * space string. The copy operations take separate source and target users and document ids, so
 * media can be moved between owners and documents. Media kinds are identified by the paired
 * integer and name constants declared at the top.
 */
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
	/**
	 * Integer code for audio media; its textual form is MEDIA_TYPE_NAME_AUDIO.
	 */
	public static final int MEDIA_TYPE_AUDIO = 2;

	/**
	 * Integer code for video media; its textual form is MEDIA_TYPE_NAME_VIDEO.
	 */
	public static final int MEDIA_TYPE_VIDEO = 3;

	public static final String MEDIA_TYPE_NAME_AUDIO = "audio";
	
	public static final String MEDIA_TYPE_NAME_VIDEO = "video";

	/**
	 * The caller may supply the media id, and the two flags decide whether content goes to DFS and
	 * whether the stream is closed.
	 */
	public MediaFilesInfo addMediaFile(UserInfo userInfo, MediaFileVO mediaFileVO, Long mediaId, boolean writeToDFS, boolean closeStream) throws Exception;
	
	public MediaFilesInfo updateMediaFile(UserInfo userInfo, Long mediaId, MediaFileVO mediaFileVO,boolean writeToDFS,boolean closeStream) throws Exception;

	/**
	 * Both the source and target sides are given as user, document and media id, plus a client
	 * key, and the result reports success as a boolean.
	 */
	public boolean copyMedia(UserInfo targetUserInfo, UserInfo sourceUserInfo, Long sourceDocId, Long targetDocId, Long sourceMediaId, Long targetMediaId, String clientKey) throws Exception;
	
	public MediaFilesInfo getMediaFileInfo(String dbSpace, Long mediaId) throws Exception;

	public MediaFilesInfo getMediaFileInfoFromDB(String dbSpace,Long mediaId) throws Exception ;
	
	public Collection<MediaFilesInfo> getMediaFileInfos(String dbSpace, Long docId) throws Exception;
	
	public Map getMediaMetaInfo(UserInfo userInfo, Long[] mediaIds) throws Exception;
	
	/**
	 * Reading takes an extension, an encryption key and a file type in addition to the media id.
	 */
	public InputStream readMediaFile(UserInfo userInfo, Long mediaId,String extn,String encryptionKey,String fileType) throws Exception;
	
	/**
	 * This overload returns only the new media id and declares no checked exception, unlike the
	 * overload below, which returns the full info.
	 */
	public Long copyMediaMeta(Long mediaId, UserInfo sourceUserInfo, UserInfo targetUserInfo, Long sourceDocId, Long targetDocId, int targetDocType);
	
	public MediaFilesInfo copyMediaMeta(UserInfo sourceUserInfo,Long sourceMediaId,UserInfo targetUserInfo,Long targetDocId,int targetDocType) throws Exception;

	public void copyMediaFiles(UserInfo targetUserInfo, Long docId, UserInfo sourceUserInfo) throws Exception;
	
	public void  deleteMediaMappingRow(String dbSpace, Long mediaId) throws Exception;

	public boolean isMediaFilesCopied(UserInfo userInfo, long docId) throws Exception;

	/**
	 * The offset lets a caller ask for the stream from a position other than the start.
	 */
	public InputStream getMediaFileStream(UserInfo userInfo, Long docId, Long mediaId, String fileType, String extn,int offset) throws Exception;

	public SelectQuery getMediaQuery(UserInfo userInfo, Long docId) throws Exception;

	public Map getMediaMappingInfo(String ownerId, Long mediaId) throws Exception;
	
	public DataObject getMediaFileInfoWithUniqueKeys(UserInfo userInfo, Set<Long> mediaIds) throws Exception;
	
	/**
	 * Media ids arrive as strings here, together with an int media type such as MEDIA_TYPE_AUDIO,
	 * and the result is a String.
	 */
	public String deleteLibraryMedias(String[] mediaIds,int mediaType,boolean isList) throws Exception;

	public long getAllMediaFileSize(String ownerId, Long[] mediaIds) throws Exception;

	public void renameMediaName(String ownerId,String fileName, Long mediaId) throws Exception;
	
	/**
	 * Interface methods are implicitly public. The input ids are keyed by String, while the
	 * returned map pairs Long ids.
	 */
	Map<Long, Long> copyMediasMeta(UserInfo targetUserInfo, UserInfo sourceUserInfo, Long docId, Long targetDocId,Map<String, Long> mediaIds) throws Exception;
	
	public void mediaDFSCopy(UserInfo user, Long docId) throws Exception;
	
}
