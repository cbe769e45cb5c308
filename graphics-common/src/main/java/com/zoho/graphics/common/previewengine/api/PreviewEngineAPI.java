/*
 * Contract for reading preview and thumbnail details of a file within a resource space, optionally
 * as CDN links. The resource file type selects which file tables an implementation consults.
 */
package com.zoho.graphics.common.previewengine.api;

import com.zoho.graphics.common.enums.ResourceFileType;

import org.json.JSONObject;

public interface PreviewEngineAPI {

	public JSONObject getPreviewInfo(Long fileId,String resourceSpaceId) throws Exception;
	
	public JSONObject getPreviewInfo(Long fileId,String resourceSpaceId, boolean useCDN) throws Exception;

	public JSONObject getThumbnailInfo(Long fileId,String resourceSpaceId) throws Exception;
	
	public JSONObject getThumbnailInfo(Long fileId,String resourceSpaceId, boolean useCDN) throws Exception;
	
	public void setResourceFileType(ResourceFileType resourceFileType);
}
