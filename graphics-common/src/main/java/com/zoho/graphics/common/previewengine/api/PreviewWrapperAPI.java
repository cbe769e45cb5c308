/*
 * Contract for starting preview generation, either from a stored file record for a user or from an
 * explicit path, size, extension and organisation.
 */
package com.zoho.graphics.common.previewengine.api;

import com.zoho.graphics.common.enums.ResourceFileType;
import com.zoho.graphics.common.vo.UserInfo;

import java.util.Map;

public interface PreviewWrapperAPI {

	public void setResourceFileType(ResourceFileType resourceFileType);

	public void generatePreview(UserInfo userInfo, Map fileinfo) throws Exception;

	public void generatePreview(String resourceSpace, String fileId, String entityId, String blockId, String filePath, Long size,
			String extn, Long orgId, boolean needImageParams, boolean dfsCompression) throws Exception;

}
