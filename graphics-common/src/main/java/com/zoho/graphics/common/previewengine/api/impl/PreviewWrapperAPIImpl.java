/*
 * Starts preview generation by submitting conversion events through PreviewEngineUtil. The
 * record-based overload reads a file row's id, parent, block, size, type, extension and storage
 * details through the column names of the type given to setResourceFileType, so that setter must
 * run first. The explicit overload passes its arguments straight through and always requests
 * organisation-based encryption.
 */
package com.zoho.graphics.common.previewengine.api.impl;

import com.adventnet.persistence.Row;
import com.zoho.graphics.common.enums.ResourceFileTableColumns;
import com.zoho.graphics.common.enums.ResourceFileType;
import com.zoho.graphics.common.previewengine.api.PreviewWrapperAPI;
import com.zoho.graphics.common.previewengine.util.PreviewEngineUtil;
import com.zoho.graphics.common.store.StoreUtil;
import com.zoho.graphics.common.vo.UserInfo;
import com.zoho.viewer.object.FileProto;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PreviewWrapperAPIImpl implements PreviewWrapperAPI {

    private static Logger logger = Logger.getLogger(PreviewWrapperAPIImpl.class.getName());
    
    private ResourceFileType resourceFileType;
    
    public PreviewWrapperAPIImpl() {
    }

    @Override
    public void setResourceFileType(ResourceFileType resourcefileType) {
        this.resourceFileType = resourcefileType;
    }

    @Override
    public void generatePreview(UserInfo userInfo, Map fileInfo) throws Exception {
        logger.log(Level.INFO, "FILE INFO {0}: ", new String[]{fileInfo.toString()});
        // Column names are resolved from the type's enum name on each call.
        ResourceFileTableColumns resourceFileTableColumns = ResourceFileTableColumns.columnsForEnumName.get(resourceFileType.name());
        Long fileId = (Long)fileInfo.get(resourceFileTableColumns.getFileId());
        // String.valueOf turns a missing parent id into the text "null" instead of failing. The
        // same applies to the block id, file type and extension.
        String projectId = String.valueOf(fileInfo.get(resourceFileTableColumns.getParentId()));
        logger.log(Level.INFO,":::Generate Preview method called:::Edition Id :{0} Project Id :{1} File Id :{2}", new String[]{userInfo.getResourceSpace(), projectId, String.valueOf(fileId)});
        String blockId = String.valueOf(fileInfo.get(resourceFileTableColumns.getBlockId()));
        Long size = (Long) fileInfo.get(resourceFileTableColumns.getSize());
        String fileTypeStr = String.valueOf(fileInfo.get(resourceFileTableColumns.getFileType()));
        String subPath = (String) fileInfo.get(resourceFileTableColumns.getDfsSubPath());
        String extn = String.valueOf(fileInfo.get(resourceFileTableColumns.getFileExtn()));
        String dfsResourceId = (String) fileInfo.get(resourceFileTableColumns.getDfsResourceId());
        // The storage path needs the file's unique key, read from the type's table for this file
        // id. constructPath combines it with the file type, extension and DFS sub-path.
        Row row = StoreUtil.getUniqueKeyData(userInfo, fileId, resourceFileType.getTable(), resourceFileTableColumns.getFileId());
        String uniqueKey = (String) row.get("UNIQUE_KEY");
        String filePath = StoreUtil.constructPath(String.valueOf(uniqueKey), fileTypeStr, extn, subPath);
        // Submits the event with the record's DFS resource id and the final flag set to true.
        PreviewEngineUtil.submitConversionEvent(userInfo.getResourceSpace(), String.valueOf(fileId), projectId,
                                        blockId, filePath, dfsResourceId, size, extn, true);   
    }

    @Override
    public void generatePreview(String resourceSpace, String fileId, String entityId, String blockId, String filePath, Long size,String extn, Long orgId, boolean needImageParams, boolean dfsCompression) throws Exception {
        // Forwards needImageParams and dfsCompression unchanged, and always requests
        // ORG_BASED_ENCRYPTION with the given orgId.
        PreviewEngineUtil.submitConversionEvent(resourceSpace, fileId, entityId, blockId, filePath, size, extn, needImageParams, dfsCompression,
                FileProto.File.EncryptionDetails.EncryptionType.ORG_BASED_ENCRYPTION, orgId);
    }

}
