/*
 * Stores an uploaded video as a document media file, asks the preview engine to build its preview,
 * and later reads preview and thumbnail details back from that engine. addVideo saves the stream
 * through MediaFilesAPI, looks up the stored row's unique key to build the storage path, and hands
 * that path to VideoUtil.generatePreview. The two getPreviewInfo and two getThumbnailInfo
 * overloads go through getPreview, which sends a signed HTTP GET to the engine and parses the JSON
 * reply. When a preview is not ready, the code can follow the parent-media mapping row and return
 * that media's preview instead. On a usable preview, it deletes that mapping row.
 */
package com.zoho.graphics.common.previewengine.api.impl;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.persistence.Row;
import com.zoho.conf.Configuration;
import com.zoho.graphics.common.auth.internal.AuthSettings;
import com.zoho.graphics.common.enums.MediaFileType;
import com.zoho.graphics.common.enums.ParentMediaType;
import com.zoho.graphics.common.lookup.CommonAPILookUp;
import com.zoho.graphics.common.media.api.MediaFilesAPI;
import com.zoho.graphics.common.previewengine.api.VideoWrapperAPI;
import com.zoho.graphics.common.previewengine.util.VideoUtil;
import com.zoho.graphics.common.server.ApplicationContext;
import com.zoho.graphics.common.store.StoreUtil;
import com.zoho.graphics.common.util.ConfigurationUtil;
import com.zoho.graphics.common.util.NetworkUtils;
import com.zoho.graphics.common.vo.MediaFileVO;
import com.zoho.graphics.common.vo.MediaFilesInfo;
import com.zoho.graphics.common.vo.UserInfo;
import com.zoho.graphics.common.vo.UserRequestVO;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class VideoWrapperAPIImpl implements VideoWrapperAPI {
	private static Logger logger = Logger.getLogger(VideoWrapperAPIImpl.class.getName());
	
	@Override
	public MediaFilesInfo addVideo(UserInfo userInfo,String fileName,String extn, String docId, Long authorZuid,InputStream inputStream, boolean closeStream) throws Exception {
		// The media store is resolved per resource space, so the same space must be used for the
		// unique-key lookup below.
		MediaFilesAPI mediaFilesAPI = CommonAPILookUp.getInstance().getMediaFilesAPI(userInfo.getResourceSpace());
		int mediaFileType = MediaFileType.VIDEO.getMediaFileType();
		int parentMediaType = ParentMediaType.DOCUMENT.getParentMediaType();
		MediaFileVO mediaFileVO = new MediaFileVO(mediaFileType, fileName, extn, -1L, docId,parentMediaType, inputStream);
		// closeStream is passed straight through, so the caller decides whether the store closes
		// the input stream.
		MediaFilesInfo mediaFilesInfo = mediaFilesAPI.addMediaFile(userInfo, mediaFileVO, authorZuid, true, closeStream);
		Long videoId = (Long) mediaFilesInfo.get("MEDIA_FILE_ID");
		// BLOCK_ID and FILE_TYPE go through String.valueOf, so a missing value becomes the text
		// "null" rather than an exception; the Long and String casts around them throw
		// ClassCastException if the store returns other types.
		String blockId = String.valueOf(mediaFilesInfo.get("BLOCK_ID"));
		Long size = (Long) mediaFilesInfo.get("SIZE");
		String subPath = (String) mediaFilesInfo.get("DFS_SUB_PATH");
		String fileType = String.valueOf(mediaFilesInfo.get("FILE_TYPE"));
		String dfsResourceId = (String) mediaFilesInfo.get("DFS_RESOURCE_ID");
		Row row = StoreUtil.getUniqueKeyData(userInfo, videoId,"MediaFiles", "MEDIA_FILE_ID");
		String uniqueKey = (String) row.get("UNIQUE_KEY");
		// The path is built from the row's unique key, not from the media id, together with file
		// type, extension and DFS sub-path.
		String filePath = StoreUtil.constructPath(String.valueOf(uniqueKey), fileType, extn, subPath);
		logger.log(Level.INFO, " ResourceSpaceId :: {0}, File Info --> file name :: {1}, file Extn :: {2}, byte length :: {3}, videoId :: {4}, filePath :: {5}", new String[] {userInfo.getResourceSpace(), fileName, extn, String.valueOf(size), String.valueOf(videoId), filePath});
		// Runs only after the file is stored and its path is known, because the engine is given
		// that path, the block id and the DFS resource id.
		VideoUtil.generatePreview(String.valueOf(videoId), blockId, filePath, dfsResourceId, size, extn,mediaFileVO.getParentId(), userInfo.getResourceSpace());
		return mediaFilesInfo;
	}

	@Override
	public JSONObject getPreviewInfo(Long videoId, String resourceSpaceId) throws Exception {
		// Same as the three-argument overload with CDN URLs turned off.
		return getPreviewInfo(videoId, resourceSpaceId, false);
	}

	@Override
	public JSONObject getPreviewInfo(Long videoId, String resourceSpaceId, boolean useCDN) throws Exception {
		JSONObject previewInfo = getPreview(videoId, resourceSpaceId, useCDN);
		JSONObject previewObj = (JSONObject)previewInfo.get("Preview");
		logger.log(Level.INFO, "PreviewInfo from previewEngine. ResourceSpaceId : {0}, VideoId : {1}, PreviewInfo : {2}", new String[]{resourceSpaceId, String.valueOf(videoId), previewInfo.toString()});
		// The engine's numeric code is kept so it can be copied into responses that lack one.
		int code = (Integer) previewObj.get("code");
		String status  = String.valueOf(previewObj.get("status"));
		// A missing original_available counts as false.
		boolean original_available = previewObj.has("original_available") ? Boolean.parseBoolean(String.valueOf(previewObj.get("original_available"))):Boolean.FALSE;
		JSONObject resp;
		// Preview not ready: fall back to the parent media's preview when a mapping exists
		if (!status.equals("SUCCESS")  && (hasParentMediaInfo(resourceSpaceId, videoId) || !original_available)) {
			// Example: status "PROCESSING", no mapping row and no original_available gives true,
			// so getParentMediaInfo returns {"status":"FAILED","error":"PROCESSING"} and the code
			// is added below.
			resp = getParentMediaInfo(videoId, resourceSpaceId, status, useCDN);
		} else {
			// Also reached when the preview failed but no mapping exists and the original is
			// available; the engine's own Preview object is returned.
			resp = previewObj;
			// Once this media has a usable preview, its parent mapping is dropped, so later calls
			// no longer redirect to the parent.
			CommonAPILookUp.getInstance().getMediaFilesAPI(resourceSpaceId).deleteMediaMappingRow(resourceSpaceId, videoId);
		}
		// A parent fallback already carries the parent's code from the recursive call, so this
		// media's code is added only to responses built locally.
		if(!resp.has("code")) {
			resp.put("code", code);
		}
		return resp;
	}
	
	/**
	 * Only checks whether a mapping row exists; its contents are read again in getParentMediaInfo.
	 */
	private boolean hasParentMediaInfo(String resourceSpaceId, Long videoId) throws Exception {
		MediaFilesAPI mediaFilesAPI = CommonAPILookUp.getInstance().getMediaFilesAPI(resourceSpaceId);
		Map parentMediaMappingInfo = mediaFilesAPI.getMediaMappingInfo(resourceSpaceId, videoId);
		return parentMediaMappingInfo != null;
	}
	
	private JSONObject getPreview(Long videoId, String resourceSpaceId, boolean useCDN) throws Exception {
		String targetUrl = "https://"+Configuration.getString("previewengine.docs.internal.domain")+"/internalpreviewinfo";
		// The service id comes first from ConfigurationUtil and falls back to the PE_SERVICE_ID
		// configuration key, which may also be null.
		String serviceId = ConfigurationUtil.getProperty("PEServiceId");
		if(serviceId == null) {
			serviceId = Configuration.getString("PE_SERVICE_ID", null);
		}
		StringBuilder params = new StringBuilder();
		// Each call signs the request afresh with SecurityUtil.sign and names the owner space and
		// the media id as the resource.
		params.append("iscsignature=").append(SecurityUtil.sign()).append("&owner=").append(resourceSpaceId).append("&resourceId=").append(videoId).append("&serviceId=").append(serviceId);
		String peAuthCallbackKey = Configuration.getString("PE_AUTH_CALLBACK_KEY", null);
		if(peAuthCallbackKey != null) {
			params.append("&authCallbackKey=").append(peAuthCallbackKey);
		}
		if(useCDN) {
			// Both flags are sent together, so CDN URLs in the reply come signed.
			params.append("&useCDN=true").append("&signCDNUrl=true");
		}
		Map<String, String> headers = new HashMap<>();
		// Caller IP and user agent are forwarded only when a user request context exists; calls
		// without one send no such headers.
		UserRequestVO userRequestVO=ApplicationContext.getAppContext().getUserRequestDetails();
                if (userRequestVO != null) {
		    headers.put("Z-SIGNED_REMOTE_USER_IP", userRequestVO.getRemoteIp());
		    headers.put("Z-UserAgent", userRequestVO.getUserAgent());
                }
		String mdmToken = AuthSettings.getSecurityWrapper().getMdmToken();
		if(mdmToken != null) {
			headers.put("X-MDM-Token", mdmToken);
		}
		String respStr = NetworkUtils.executeGet(targetUrl, params.toString(), headers);
		// A reply that is not a JSON object makes the JSONObject constructor throw, and the
		// exception reaches the caller.
		return new JSONObject(respStr);
	}

	
	private JSONObject getParentMediaInfo(Long videoId, String resourceSpaceId, String status, boolean useCDN) throws Exception {
		JSONObject resp = new JSONObject();
		MediaFilesAPI mediaFilesAPI = CommonAPILookUp.getInstance().getMediaFilesAPI(resourceSpaceId);
		Map parentMediaMapppingInfo = mediaFilesAPI.getMediaMappingInfo(resourceSpaceId,videoId); 
		// If the mapping has vanished since hasParentMediaInfo, the engine status is reported as
		// the error of a FAILED response.
		if(parentMediaMapppingInfo == null) {
			resp.put("status", "FAILED");
			resp.put("error", status);
		} else {
			Long parentMediaId = (Long) parentMediaMapppingInfo.get("PARENT_MEDIA_FILE_ID");
			String parentMediaSpaceId = String.valueOf(parentMediaMapppingInfo.get("PARENT_MEDIA_FILE_SPACE_ID"));
			// Recursive, so a parent that is itself mapped to another parent is followed in turn
			// until some media returns SUCCESS or has no mapping.
			resp = getPreviewInfo(parentMediaId, parentMediaSpaceId, useCDN);
			// newMediaId and parentMediaSpaceId tell the caller that the preview belongs to a
			// different media than the one requested.
			resp.put("newMediaId", videoId.toString());
			resp.put("parentMediaSpaceId", parentMediaSpaceId);
		}
		return resp;
	}

	@Override
	public JSONObject getThumbnailInfo(Long videoId, String resourceSpaceId) throws Exception {
		return getThumbnailInfo(videoId, resourceSpaceId, false);
	}

	@Override
	public JSONObject getThumbnailInfo(Long videoId, String resourceSpaceId, boolean useCDN) throws Exception {
		JSONObject previewInfo = getPreview(videoId, resourceSpaceId, useCDN);
		// getJSONObject throws JSONException when the engine reply has no Thumbnail object.
		return previewInfo.getJSONObject("Thumbnail");
	}

}
