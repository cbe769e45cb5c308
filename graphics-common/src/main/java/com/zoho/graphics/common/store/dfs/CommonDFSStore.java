/*
 * Declares the lookups a DFS-backed store needs from the surrounding application: latest block ids
 * per resource space and entity, recording failed operations, encryption key and encryption flag,
 * table classification, extension lookup from a persistence row, and client type.
 */
package com.zoho.graphics.common.store.dfs;

import com.adventnet.persistence.Row;
import com.zoho.graphics.common.vo.UserInfo;

public interface CommonDFSStore {
	
	public String getUserLatestBlockId(String resourceSpace) throws Exception;
	
	public String getUserLatestBlockId(String resourceSpace, String entity) throws Exception;
	
	public void addEARException(String resourceSpace, Long delTime, Long resourceId, String fileType, String extension, int statusType, String failedStatus) throws Exception;
	
	public String getEncryptionKey(UserInfo userInfo, Long docId) throws Exception;
	
	public boolean isImageOrMediaTable(String tableName) throws Exception;
	
	public String getExtn(String entityName, Row row) throws Exception;
	
	public boolean isEncryptionEnabled(String userId) throws Exception;
	
	public String getClientType(String resourceSpace) throws Exception;
	
}
