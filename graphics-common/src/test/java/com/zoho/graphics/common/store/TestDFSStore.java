/*
 * Answers the DFS store's per-space questions with fixed values for the store tests. Latest block
 * ids and client type are null, and a document's encryption key is its id as text. Encryption at
 * rest is on only for spaces that tests add to EAR_SPACES.
 */
package com.zoho.graphics.common.store;

import com.adventnet.persistence.Row;
import com.zoho.graphics.common.store.dfs.CommonDFSStore;
import com.zoho.graphics.common.vo.UserInfo;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The product's DFS helper (setting Collab_DFSStore) as the store tests need it: encryption at rest per space. */
public class TestDFSStore implements CommonDFSStore {

    /**
     * Shared across tests and threads, hence the concurrent set; spaces added here stay until the
     * JVM ends.
     */
    public static final Set<String> EAR_SPACES = ConcurrentHashMap.newKeySet();

    @Override
    public String getUserLatestBlockId(String resourceSpace) {
        return null;
    }

    @Override
    public String getUserLatestBlockId(String resourceSpace, String entity) {
        return null;
    }

    @Override
    public void addEARException(String resourceSpace, Long delTime, Long resourceId, String fileType, String extension, int statusType, String failedStatus) {
    }

    @Override
    public String getEncryptionKey(UserInfo userInfo, Long docId) {
        // For example, document 12 gets the key "12".
        return String.valueOf(docId);
    }

    @Override
    public boolean isImageOrMediaTable(String tableName) {
        // An exact, case-sensitive match on exactly these two table names.
        return tableName.equals("MediaFiles") || tableName.equals("ImageConversion");
    }

    @Override
    public String getExtn(String entityName, Row row) {
        // Always reads IMAGE_EXTENSION, whatever the entity name.
        return (String) row.get("IMAGE_EXTENSION");
    }

    @Override
    public boolean isEncryptionEnabled(String space) {
        return EAR_SPACES.contains(space);
    }

    @Override
    public String getClientType(String resourceSpace) {
        return null;
    }
}
