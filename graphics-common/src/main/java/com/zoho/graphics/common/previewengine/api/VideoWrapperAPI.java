/*
 * Contract for adding a video from an input stream and returning its media record. It also reads
 * the video's preview and thumbnail details, with optional CDN links through the overloads taking
 * useCDN.
 */
package com.zoho.graphics.common.previewengine.api;

import com.zoho.graphics.common.vo.MediaFilesInfo;
import com.zoho.graphics.common.vo.UserInfo;

import java.io.InputStream;

import org.json.JSONObject;

public interface VideoWrapperAPI {

	public MediaFilesInfo addVideo(UserInfo userInfo, String fileName, String extn, String docId, Long authorZuid,
			InputStream inputStream, boolean closeStream) throws Exception;

	public JSONObject getPreviewInfo(Long fileId, String resourceSpaceId) throws Exception;

	public JSONObject getPreviewInfo(Long fileId, String resourceSpaceId, boolean useCDN) throws Exception;

	public JSONObject getThumbnailInfo(Long fileId, String resourceSpaceId) throws Exception;

	public JSONObject getThumbnailInfo(Long fileId, String resourceSpaceId, boolean useCDN) throws Exception;

}
