package com.zoho.graphics.example;

import com.adventnet.persistence.Row;
import com.zoho.graphics.collaboration.util.HazelcastUtil;
import com.zoho.graphics.common.enums.FileType;
import com.zoho.graphics.common.enums.ParentMediaType;
import com.zoho.graphics.common.enums.ResourceFileType;
import com.zoho.graphics.common.files.api.FilesAPI;
import com.zoho.graphics.common.lookup.CommonAPILookUp;
import com.zoho.graphics.common.server.GraphicsStartupListener;
import com.zoho.graphics.common.store.dfs.CommonDFSStore;
import com.zoho.graphics.common.util.ConfigurationUtil;
import com.zoho.graphics.common.vo.FileVO;
import com.zoho.graphics.common.vo.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The library's example, doing a product server's part: it loads the settings of the server home
 * (system property server.home) as the startup listener does, hands in the DFS plug-in of the product,
 * stores a file with its content through the Files API and reads it back.
 */
public class FilesExample {

    /**
     * The settings are loaded before the DFS plug-in is named, so the put on the line below
     * replaces any Collab_DFSStore the settings files give.
     */
    public static void main(String[] args) throws Exception {
        // Only warnings and errors from any logger reach the console, which keeps start-up INFO
        // lines, such as the Hazelcast start, out of the example's output.
        Logger.getLogger("").setLevel(Level.WARNING);
        // Called with no event because the example runs outside a servlet container.
        new GraphicsStartupListener().contextInitialized(null);
        ConfigurationUtil.allProperties.put("Collab_DFSStore", ProductDFSStore.class.getName());
        try {
            storeAndRead();
        } finally {
            // the embedded Hazelcast member the start brought up, stopped as a server stops
            HazelcastUtil.getHazelcastInstance().shutdown();
        }
    }

    /**
     * One space, "1001", serves as resource space, DFS owner space and owner id. The creator id
     * "1" must parse as a number wherever it is read as a zuid.
     */
    private static void storeAndRead() throws Exception {
        String space = "1001";
        UserInfo user = new UserInfo();
        user.setResourceSpace(space);
        user.setDFSOwnerSpace(space);
        user.setOwnerId(space);
        user.setCreatorId("1");
        String parentId = "42";
        // readFile takes the file type as text, while FileVO below takes the same number as an
        // int.
        String fileType = String.valueOf(FileType.File.getFileType());
        byte[] content = "Hello from the Graphics Files API".getBytes(StandardCharsets.UTF_8);

        FilesAPI filesAPI = CommonAPILookUp.getInstance().getFilesAPI(space, ResourceFileType.FILE);
        // The size is passed as a long: 33 bytes of UTF-8 content gives 33L.
        FileVO fileVO = new FileVO(FileType.File.getFileType(), "hello.txt", "txt", (long) content.length, parentId,
                ParentMediaType.DOCUMENT.getParentMediaType(), "text/plain", new ByteArrayInputStream(content));
        // addFile returns a map that carries the new file's id under FILE_ID.
        Long fileId = (Long) filesAPI.addFile(user, fileVO, true, true).get("FILE_ID");

        Map info = filesAPI.getFileInfo(space, fileId);
        System.out.println("File info: " + info);
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = filesAPI.readFile(user, fileId, "txt", parentId, fileType)) {
            System.out.println("Content: " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The product's DFS plug-in (setting Collab_DFSStore): no encryption at rest, the parent id as the key. */
    public static class ProductDFSStore implements CommonDFSStore {
        public String getUserLatestBlockId(String resourceSpace) { return null; }
        public String getUserLatestBlockId(String resourceSpace, String entity) { return null; }
        public void addEARException(String space, Long delTime, Long resourceId, String fileType, String extn, int status, String failed) { }
        /**
         * The key is the document id as text, so docId 42 gives "42". A null docId gives "null".
         */
        public String getEncryptionKey(UserInfo userInfo, Long docId) { return String.valueOf(docId); }
        /**
         * Only a table named exactly "MediaFiles" counts, and the match is case-sensitive. A null
         * name throws NullPointerException.
         */
        public boolean isImageOrMediaTable(String tableName) { return tableName.equals("MediaFiles"); }
        public String getExtn(String entityName, Row row) { return (String) row.get("FILE_EXTN"); }
        /**
         * Encryption is off for every space, whatever the space id.
         */
        public boolean isEncryptionEnabled(String space) { return false; }
        public String getClientType(String resourceSpace) { return null; }
    }
}
