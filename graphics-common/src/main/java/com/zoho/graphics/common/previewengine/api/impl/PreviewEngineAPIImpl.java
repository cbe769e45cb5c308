/*
 * Fetches a file's preview and thumbnail details from the preview engine's internal HTTP endpoint
 * and shapes the preview result for callers. getPreview sends a signed GET request and parses the
 * JSON reply. getPreviewInfo reads the reply's Preview section. When that preview is not ready, it
 * follows the file-mapping row to the parent file through getParentFileInfo, which calls
 * getPreviewInfo again. setResourceFileType must be called first, because the files-API lookup and
 * the parent column names both depend on the type and columns it stores.
 */
package com.zoho.graphics.common.previewengine.api.impl;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.conf.Configuration;
import com.zoho.graphics.common.enums.ResourceFileTableColumns;
import com.zoho.graphics.common.enums.ResourceFileType;
import com.zoho.graphics.common.files.api.FilesAPI;
import com.zoho.graphics.common.lookup.CommonAPILookUp;
import com.zoho.graphics.common.previewengine.api.PreviewEngineAPI;
import com.zoho.graphics.common.server.ApplicationContext;
import com.zoho.graphics.common.util.ConfigurationUtil;
import com.zoho.graphics.common.util.NetworkUtils;
import com.zoho.graphics.common.vo.UserRequestVO;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PreviewEngineAPIImpl implements PreviewEngineAPI {

    private static final Logger LOGGER = Logger.getLogger(PreviewEngineAPIImpl.class.getName());
    
    private ResourceFileType resourceFileType;
    /**
     * Column names for the current type, looked up by the enum's name, so parent id and parent
     * space can be read from mapping rows.
     */
    private ResourceFileTableColumns resourceFileTableColumns;

    @Override
    public void setResourceFileType(ResourceFileType resourcefileType) {
        this.resourceFileType = resourcefileType;
        this.resourceFileTableColumns = ResourceFileTableColumns.columnsForEnumName.get(resourceFileType.name());
    }

    @Override
    public JSONObject getPreviewInfo(Long fileId, String resourceSpaceId) throws Exception {
        return getPreviewInfo(fileId, resourceSpaceId, false);
    }

    @Override
    public JSONObject getPreviewInfo(Long fileId, String resourceSpaceId, boolean useCDN) throws Exception {
        JSONObject previewInfo = getPreview(fileId, resourceSpaceId, useCDN);
        JSONObject previewObj = (JSONObject) previewInfo.get("Preview");
        LOGGER.log(Level.INFO, "PreviewInfo from previewEngine. ResourceSpaceId : {0}, FileId : {1}, PreviewInfo : {2}", new String[]{resourceSpaceId, String.valueOf(fileId), previewInfo.toString()});
        // code and status are read before branching, so that an error response built later can
        // inherit this file's code. A missing original_available flag counts as false.
        int code = (int)previewObj.get("code");
        String status = String.valueOf(previewObj.get("status"));
        boolean original_available = previewObj.has("original_available") ? Boolean.parseBoolean(String.valueOf(previewObj.get("original_available"))) : Boolean.FALSE;
        JSONObject resp;
        if(!status.equals("SUCCESS") && (hasParentFileInfo(resourceSpaceId, fileId) || !original_available)) {
            // preview not ready for this file, so fall back to the preview info of its parent file
            resp = getParentFileInfo(fileId, resourceSpaceId, status, useCDN);
        } else {
            resp = previewObj;
            // Asks the files API to delete this file's mapping row once its own Preview section is
            // being returned.
            CommonAPILookUp.getInstance().getFilesAPI(resourceSpaceId, resourceFileType).deleteMappingRow(resourceSpaceId, fileId);
        }
        // Error responses from setErrorResponse carry no code, so they take this file's code. A
        // parent's result always has one, since its own getPreviewInfo call set it.
        if(!resp.has("code")) {
            resp.put("code", code);
        }
        // A non-200 code is only logged as a warning; the response is still returned to the
        // caller.
        if(resp.getInt("code") != 200) {
            LOGGER.log(Level.WARNING, "Response status code is not 200. for ResourceSpaceId : {0}, FileId : {1}, Response : {2}", new String[]{resourceSpaceId, String.valueOf(fileId), resp.toString()});
        }
        return resp;
    }

    /**
     * True when the files API holds a mapping row for this file, meaning a parent file is recorded
     * for it.
     */
    private boolean hasParentFileInfo(String resourceSpaceId, Long fileId) throws Exception {
        FilesAPI filesAPI = CommonAPILookUp.getInstance().getFilesAPI(resourceSpaceId, resourceFileType);
        Map parentFileMappingInfo = filesAPI.getFileMappingInfo(resourceSpaceId, fileId);
        return parentFileMappingInfo != null;
    }

    private JSONObject getPreview(Long fileId, String resourceSpaceId, boolean useCDN) throws Exception {
        // The query carries a signature, the owner space, the file id and the service id. The
        // service id comes from the PEServiceId property and falls back to the PE_SERVICE_ID
        // configuration entry.
        String targetUrl = "https://" + Configuration.getString("previewengine.docs.internal.domain") + "/internalpreviewinfo";
        String serviceId = ConfigurationUtil.getProperty("PEServiceId");
        if (serviceId == null) {
            serviceId = Configuration.getString("PE_SERVICE_ID", null);
        }
        StringBuilder params = new StringBuilder();
        params.append("iscsignature=");
        params.append(SecurityUtil.sign());
        params.append("&owner=");
        params.append(resourceSpaceId);
        params.append("&resourceId=");
        params.append(fileId);
        params.append("&serviceId=");
        params.append(serviceId);
        // The auth callback key is appended only when it is configured.
        String peAuthCallbackKey = Configuration.getString("PE_AUTH_CALLBACK_KEY", null);
        if(peAuthCallbackKey != null) {
            params.append("&authCallbackKey=").append(peAuthCallbackKey);
        }
        // CDN links are requested together with signed CDN URLs.
        if(useCDN) {
            params.append("&useCDN=true");
            params.append("&signCDNUrl=true");
        }
        Map<String, String> headers = new HashMap<String, String>();
        UserRequestVO userRequestVO = ApplicationContext.getAppContext().getUserRequestDetails();
        // Forwards the requesting user's IP and user agent when a request context exists. Without
        // one, no headers are sent.
        if(userRequestVO != null) {
            headers.put("Z-SIGNED_REMOTE_USER_IP", userRequestVO.getRemoteIp());
            headers.put("Z-UserAgent", userRequestVO.getUserAgent());
        }
        String respStr = NetworkUtils.executeGet(targetUrl, params.toString(), headers);
        return new JSONObject(respStr);
    }

    /**
     * Marks the response FAILED and keeps the engine's original status under "error".
     */
    private void setErrorResponse(JSONObject response, String status) {
        response.put("status", "FAILED");
        response.put("error", status);
    }

    /**
     * Without a mapping row, this returns a FAILED response carrying the original status. With a
     * row, it reads the parent id and space through the type's columns and returns the parent's
     * preview info. That result is tagged with newFileId, the requested file, and
     * parentFileSpaceId. The recursion continues up the chain while each parent is also unready
     * and mapped.
     */
    private JSONObject getParentFileInfo(Long fileId, String resourceSpaceId, String status, boolean useCDN) throws Exception {
        JSONObject resp = new JSONObject();
        FilesAPI filesAPI = CommonAPILookUp.getInstance().getFilesAPI(resourceSpaceId, resourceFileType);
        Map parentMappingInfo = filesAPI.getFileMappingInfo(resourceSpaceId, fileId);
        if (parentMappingInfo == null) {
            setErrorResponse(resp, status);
            return resp;
        }
        // The parent id column must hold a Long for this cast to succeed.
        Long parentFileId = (Long)parentMappingInfo.get(resourceFileTableColumns.getParentFileId());
        String parentFileSpaceId = String.valueOf(parentMappingInfo.get(resourceFileTableColumns.getParentFileSpaceId()));
        resp = getPreviewInfo(parentFileId,parentFileSpaceId,useCDN);
        resp.put("newFileId", fileId.toString());
        resp.put("parentFileSpaceId", parentFileSpaceId);
        return resp;
    }

    @Override
    public JSONObject getThumbnailInfo(Long fileId, String resourceSpaceId) throws Exception {
        return getThumbnailInfo(fileId, resourceSpaceId, false);
    }

    @Override
    public JSONObject getThumbnailInfo(Long fileId, String resourceSpaceId, boolean useCDN) throws Exception {
        JSONObject previewInfo = getPreview(fileId, resourceSpaceId, useCDN);
        LOGGER.log(Level.INFO, "ThumbnailInfo from previewEngine. ResourceSpaceId : {0}, FileId : {1}, ThumbnailInfo : {2}", new String[]{resourceSpaceId, String.valueOf(fileId), previewInfo.toString()});
        // Returns only the Thumbnail section. useCDN affects the request, but no parent fallback
        // applies to thumbnails.
        return previewInfo.getJSONObject("Thumbnail");
    }
}
