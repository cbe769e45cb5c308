/*
 * Writes, reads, overwrites and deletes file content through stores from StoreFactory against a
 * DFS rooted under server.home. It checks the files on disk, the Files and UniqueKeys rows, and
 * the path scheme. Setup names TestDFSStore as the Collab_DFSStore helper, so encryption at rest
 * applies only to spaces a test adds to EAR_SPACES. Each test uses its own space. A store keeps
 * the row it loaded, as the retry test shows, so most steps fetch a fresh store through
 * store(...). Helpers create Files rows, find a file on disk from its block id and path, and fetch
 * DFSFileInfo.
 */
package com.zoho.graphics.common.store.dfs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.show.protobuf.StringValue;
import com.zoho.conf.Configuration;
import com.zoho.conf.ZdcmTestSettings;
import com.zoho.graphics.common.db.util.QueryUtil;
import com.zoho.graphics.common.server.GraphicsStartupListener;
import com.zoho.graphics.common.store.DFSContentMap;
import com.zoho.graphics.common.store.DefaultStore;
import com.zoho.graphics.common.store.Store;
import com.zoho.graphics.common.store.StoreFactory;
import com.zoho.graphics.common.store.StoreProxy;
import com.zoho.graphics.common.store.StoreUtil;
import com.zoho.graphics.common.store.TestDFSStore;
import com.zoho.graphics.common.util.ConfigurationUtil;
import com.zoho.graphics.common.vo.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J5: files in DFS through the store proxy; then the DFS path and sub-path scheme, file-exists retry, failed reads. */
public class DFSStoreJobTest {

    /**
     * Passed as the key on every write and read; the encryption test finds it stored as
     * ENCRYPTION_KEY_ID.
     */
    static final String KEY = "501";
    /**
     * 24 bytes. A read from offset 4 starts at "456789", and a read from offset 11 starts at
     * "stored in DFS".
     */
    static final byte[] TEXT = "0123456789 stored in DFS".getBytes(StandardCharsets.UTF_8);

    @BeforeAll
    static void start() {
        new GraphicsStartupListener().contextInitialized(null);
        // Set after the listener has run, so stores created later find the test helper.
        ConfigurationUtil.allProperties.put("Collab_DFSStore", TestDFSStore.class.getName());
    }

    /** A user whose database and DFS spaces are one, as UserUtil.createUserInfo makes it. */
    public static UserInfo user(String space) {
        UserInfo user = new UserInfo();
        user.setResourceSpace(space);
        // The DFS owner space equals the resource space, which dfsFile relies on when it builds
        // the on-disk path from the resource space.
        user.setDFSOwnerSpace(space);
        user.setCreatorId("1");
        return user;
    }

    /** A Files row without content yet, as FilesAPIImpl adds it. */
    public static Long newFile(UserInfo user, Long uniqueKeyId, String extn) throws Exception {
        Row row = new Row("Files");
        row.set("FILE_EXTN", extn);
        row.set("UNIQUE_KEY_ID", uniqueKeyId);
        // addNewRow returns the stored row, which carries the generated FILE_ID.
        return (Long) QueryUtil.addNewRow(user.getResourceSpace(), row).get("FILE_ID");
    }

    static Long newFile(UserInfo user, String extn) throws Exception {
        // Allocates a new unique key id in the user's space before it adds the row.
        return newFile(user, StoreUtil.getUniqueKeyId(user.getResourceSpace()), extn);
    }

    static Store store(UserInfo user, Long... ids) throws Exception {
        // The store loads the rows for all the ids it is given.
        return StoreFactory.getInstance().getStore(user, ids, StoreUtil.FILES_STORE);
    }

    public static byte[] bytes(InputStream in) throws Exception {
        // Closes the stream after reading it; tests that expect no content check for null instead
        // of calling this.
        try (in) {
            return in.readAllBytes();
        }
    }

    static Path dfsFile(UserInfo user, String blockId, String path) {
        // For example, server.home /h, DFS_ROOT_DIR dfs and space t5-dfs give /h/dfs/t5-dfs/<block
        // id>/<path>.
        return Path.of(System.getProperty("server.home"), Configuration.getString("DFS_ROOT_DIR"), user.getResourceSpace(), blockId, path);
    }

    static DFSFileInfo info(UserInfo user, Long id, String extn) throws Exception {
        return (DFSFileInfo) store(user, id).getFileInfo(id, null, extn);
    }

    @Test
    void writeReadOverwriteDeleteAndUniqueKeys() throws Exception {
        UserInfo user = user("t5-dfs");
        // Two keys are made up front: the first row is kept to check AUTHOR_NAME,
        // ENCRYPTION_STATUS and UNIQUE_KEY, the second goes to the bin file, and the dat file gets
        // its own key through newFile.
        Map<Long, Row> keys = StoreUtil.addUniqueKeys(user, 2);
        Iterator<Long> keyIds = keys.keySet().iterator();
        Row textKey = keys.get(keyIds.next());
        Long text = newFile(user, (Long) textKey.get("UNIQUE_KEY_ID"), "txt");
        Long bin = newFile(user, keyIds.next(), "bin");
        Long msg = newFile(user, "dat");
        Long[] ids = { text, bin, msg };
        Store store = store(user, ids);
        // A stream write answers the number of bytes written, 24 here.
        assertEquals(TEXT.length, store.write(text, "txt", new ByteArrayInputStream(TEXT), KEY));
        store.write(bin, "bin", new byte[] { 1, 2 }, KEY);
        store.write(msg, "dat", StringValue.of("a message"), KEY);
        assertArrayEquals(TEXT, bytes(store(user, ids).read(text, "txt", KEY)));
        // Offset 4 yields bytes 4 to 23.
        assertArrayEquals(Arrays.copyOfRange(TEXT, 4, TEXT.length), bytes(store(user, ids).read(text, null, "txt", KEY, 4)));
        assertArrayEquals(new byte[] { 1, 2 }, bytes(store(user, ids).read(bin, "bin", KEY)));
        // The message is read back as raw bytes and parsed again with protobuf.
        assertEquals("a message", StringValue.parseFrom(bytes(store(user, ids).read(msg, "dat", KEY))).getValue());

        assertEquals(user.getResourceSpace(), textKey.get("AUTHOR_NAME"));
        // 0 because t5-dfs is not in EAR_SPACES.
        assertEquals(0, textKey.get("ENCRYPTION_STATUS"));
        assertEquals(textKey.get("UNIQUE_KEY"), store(user, text).getUniqueKey(text));
        // With no sub-path, the path is "show_" + unique key + "." + extension.
        assertEquals("show_" + textKey.get("UNIQUE_KEY") + ".txt", info(user, text, "txt").getPath());

        store(user, ids).write(bin, "bin", new byte[] { 9 }, KEY);
        assertArrayEquals(new byte[] { 9 }, bytes(store(user, ids).read(bin, "bin", KEY)));
        // Taken before the delete, because the row's block id and path are needed afterwards to
        // show the file is gone.
        DFSFileInfo binInfo = info(user, bin, "bin");
        store(user, ids).delete(bin, "bin");
        // A deleted file reads as null and its file on disk is removed.
        assertNull(store(user, ids).read(bin, "bin", KEY));
        assertFalse(Files.exists(dfsFile(user, binInfo.getBlockId(), binInfo.getPath())));
        // deleting one resource of a store loaded with several leaves the others
        store(user, ids).deleteResource(text);
        assertNull(store(user, ids).read(text, "txt", KEY));
        assertEquals("a message", StringValue.parseFrom(bytes(store(user, ids).read(msg, "dat", KEY))).getValue());
    }

    @Test
    void atomicWriteAndCallerManagedStream() throws Exception {
        UserInfo user = user("t5-atomic");
        Long a = newFile(user, "dat");
        Long b = newFile(user, "png");
        // The first entry carries a protobuf message set after construction; the second carries a
        // stream.
        DFSContentMap first = new DFSContentMap(a, null, null, "dat", null);
        first.setDataMessage(StringValue.of("first"));
        DFSContentMap second = new DFSContentMap(b, null, new ByteArrayInputStream(TEXT), "png", null);
        // Both entries are written in one call; the result maps each file id to its write details.
        Map<Long, WriteInfo> written = store(user, a, b).writeAtomicContent(user, null, List.of(first, second), KEY);
        assertEquals("first", StringValue.parseFrom(bytes(store(user, a, b).read(a, "dat", KEY))).getValue());
        assertArrayEquals(TEXT, bytes(store(user, a, b).read(b, "png", KEY)));
        DFSFileInfo pngInfo = info(user, b, "png");
        assertEquals(written.get(b).getNewBlockId(), pngInfo.getBlockId());
        // The Files row records the size of the file as it lies on disk.
        assertEquals(Files.size(dfsFile(user, pngInfo.getBlockId(), pngInfo.getPath())),
                QueryUtil.getRow("Files", new Criteria(Column.getColumn("Files", "FILE_ID"), b, 0), user.getResourceSpace()).get("ENCRYPTED_FILE_SIZE"));

        Long c = newFile(user, "txt");
        Store store = store(user, c);
        // A caller-managed stream: the test closes it, then calls updateDFSInfos and
        // returnDFSClient itself before a fresh store reads the content.
        try (OutputStream out = store.getOutputStream(c, null, "txt", KEY, false)) {
            out.write(TEXT);
        }
        store.updateDFSInfos();
        store.returnDFSClient();
        assertArrayEquals(TEXT, bytes(store(user, c).read(c, "txt", KEY)));
    }

    @Test
    void failedAndRetriedAtomicWrite() throws Exception {
        UserInfo user = user("t5-atomic-fail");
        Long a = newFile(user, "dat");
        Long b = newFile(user, "png");
        store(user, a).write(a, "dat", StringValue.of("old"), KEY);
        DFSContentMap newer = new DFSContentMap(a, null, null, "dat", null);
        newer.setDataMessage(StringValue.of("new"));
        // Every read throws, so the png entry always fails.
        InputStream unreadable = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        };
        // a write that fails every time is rolled back and leaves the earlier content
        assertThrows(Exception.class, () -> store(user, a, b).writeAtomicContent(user, null, List.of(newer, new DFSContentMap(b, null, unreadable, "png", null)), KEY));
        assertEquals("old", StringValue.parseFrom(bytes(store(user, a).read(a, "dat", KEY))).getValue());

        // a source that fails once: the retry writes the stream content read in the failed attempt
        Long c = newFile(user, "png");
        Long d = newFile(user, "png");
        // Only the first bulk read throws; the flag belongs to this stream, so the next read
        // returns the single byte 3.
        InputStream flaky = new FilterInputStream(new ByteArrayInputStream(new byte[] { 3 })) {
            boolean failed;

            @Override
            public int read(byte[] buf, int off, int len) throws IOException {
                if (!failed) {
                    failed = true;
                    throw new IOException("connection reset");
                }
                return super.read(buf, off, len);
            }
        };
        // The failure of d's source does not disturb c, which is written alongside it.
        store(user, c, d).writeAtomicContent(user, null, List.of(new DFSContentMap(c, null, new ByteArrayInputStream(TEXT), "png", null),
                new DFSContentMap(d, null, flaky, "png", null)), KEY);
        assertArrayEquals(TEXT, bytes(store(user, c).read(c, "png", KEY)));
        assertArrayEquals(new byte[] { 3 }, bytes(store(user, d).read(d, "png", KEY)));
    }

    @Test
    void encryptionAtRestForTheSpace() throws Exception {
        UserInfo user = user("t5-ear");
        // Added before the file is created and never removed, so this space stays encrypted for
        // the whole run.
        TestDFSStore.EAR_SPACES.add(user.getResourceSpace());
        Long id = newFile(user, "txt");
        store(user, id).write(id, "txt", new ByteArrayInputStream(TEXT), KEY);
        DFSFileInfo info = info(user, id, "txt");
        // 1 marks an encrypted file, against 0 in the plain test.
        assertEquals(1, info.getEncryptionStatus());
        // ISO-8859-1 maps each byte to one character, so any content decodes and the substring
        // check can run.
        String onDisk = Files.readString(dfsFile(user, info.getBlockId(), info.getPath()), StandardCharsets.ISO_8859_1);
        assertFalse(onDisk.contains("stored in DFS"));
        assertArrayEquals(TEXT, bytes(store(user, id).read(id, "txt", KEY)));
        // The offset counts plaintext bytes: 11 yields "stored in DFS".
        assertArrayEquals(Arrays.copyOfRange(TEXT, 11, TEXT.length), bytes(store(user, id).read(id, null, "txt", KEY, 11)));
        Row key = QueryUtil.getRow("UniqueKeys", new Criteria(Column.getColumn("UniqueKeys", "UNIQUE_KEY"), info.getUniqueKey(), 0), user.getResourceSpace());
        // The UniqueKeys row keeps the key given to write.
        assertEquals(KEY, key.get("ENCRYPTION_KEY_ID"));
        // a damaged encrypted file fails the read instead of answering its raw bytes
        Files.write(dfsFile(user, info.getBlockId(), info.getPath()), new byte[] { 1, 2, 3 });
        assertThrows(Exception.class, () -> store(user, id).read(id, "txt", KEY));
    }

    @Test
    void copyFileToAnotherSpaceAndItsSize() throws Exception {
        UserInfo src = user("t5-copy-src");
        Long srcId = newFile(src, "txt");
        store(src, srcId).write(srcId, "txt", TEXT, KEY);
        DFSFileInfo srcInfo = info(src, srcId, "txt");
        // as FilesAPIImpl.copyFiles: new unique key, copy, then the caller records the DFS details
        UserInfo dest = user("t5-copy-dest");
        // The source space is plain and the destination is encrypted, so the copy crosses that
        // boundary.
        TestDFSStore.EAR_SPACES.add(dest.getResourceSpace());
        // The row starts without a unique key; the key is added separately, as the copy flow does.
        Long destId = newFile(dest, null, "txt");
        Map<Long, Row> keys = StoreUtil.addUniqueKeys(dest, 1);
        Long keyId = keys.keySet().iterator().next();
        String uniqueKey = (String) keys.get(keyId).get("UNIQUE_KEY");
        // No sub-path, so this is "show_<key>.txt".
        String path = StoreUtil.constructPath(uniqueKey, null, "txt", null);
        Store store = store(dest, destId);
        Map copied = store.copyFile(src.getResourceSpace(), 1L, srcId, srcInfo.getBlockId(), srcInfo.getPath(), KEY, 0, srcInfo.getDfsResourceId(),
                dest.getResourceSpace(), 2L, path, 1, "2", uniqueKey, destId);
        // The copy answers its new block id and on-disk size in the returned map.
        String blockId = (String) copied.get("BLOCK_ID");
        assertEquals(Files.size(dfsFile(dest, blockId, path)), copied.get("ENCRYPTED_FILE_SIZE"));
        // getFileSize answers the plaintext length, 24, while ENCRYPTED_FILE_SIZE is the size on
        // disk.
        assertEquals(TEXT.length, store.getFileSize(destId, null, "txt", "2", blockId, null, path, keys.get(keyId)));
        // The copy leaves the Files row as it was, so the test records the block id and key id
        // itself before the read.
        QueryUtil.update("Files", new Criteria(Column.getColumn("Files", "FILE_ID"), destId, 0), Map.of("BLOCK_ID", blockId, "UNIQUE_KEY_ID", keyId), dest.getResourceSpace());
        // The destination is read with "2", the value given to copyFile, not with KEY.
        assertArrayEquals(TEXT, bytes(store(dest, destId).read(destId, "txt", "2")));
    }

    @Test
    void pathAndSubPathScheme() throws Exception {
        assertEquals("show_uk.png", StoreUtil.constructPath("uk", null, "png"));
        assertEquals("Show_3/show_uk_thumb.png", StoreUtil.constructPath("uk", "thumb", "png", "Show_3"));
        // Extension "none" adds no suffix and an empty sub-path adds no prefix.
        assertEquals("show_uk_thumb", StoreUtil.constructPath("uk", "thumb", "none", ""));
        // Null unless the flag is true; with it, 43 gives Show_3 (43 % 20 = 3).
        assertNull(StoreUtil.generateSubPath("t5-paths", 43L));
        assertEquals("Show_3", StoreUtil.generateSubPath("t5-paths", 43L, true));
        // The sub-path and the file type are parsed back from a path; a path without them answers
        // null.
        assertEquals("Show_3", StoreUtil.getSubPath("Show_3/show_uk_thumb.png"));
        assertNull(StoreUtil.getSubPath("show_uk.png"));
        assertEquals("thumb", StoreUtil.getFileType("Show_3/show_uk_thumb.png"));
        assertNull(StoreUtil.getFileType("show_uk.png"));

        // the new write flow on for the space: partition Show_<id % 20>, through the DFS resource API
        UserInfo user = user("t5-partition");
        // set returns the previous value, which the finally puts back.
        String old = ZdcmTestSettings.set("NEW_DFS_WRITE_FLOW_ENABLED_ORGS", user.getResourceSpace());
        try {
            Long id = newFile(user, "txt");
            store(user, id).write(id, "txt", TEXT, KEY);
            DFSFileInfo info = info(user, id, "txt");
            // For example, id 45 gives Show_5/show_<key>.txt.
            assertEquals("Show_" + (id % 20) + "/show_" + info.getUniqueKey() + ".txt", info.getPath());
            assertEquals("Show_" + (id % 20), info.getSubPath());
            assertNotNull(info.getDfsResourceId());
            // The space is not in EAR_SPACES, so the bytes on disk equal TEXT.
            assertArrayEquals(TEXT, Files.readAllBytes(dfsFile(user, info.getBlockId(), info.getPath())));
            // An overwrite under the new flow.
            store(user, id).write(id, "txt", new byte[] { 5 }, KEY);
            assertArrayEquals(new byte[] { 5 }, bytes(store(user, id).read(id, "txt", KEY)));
        } finally {
            ZdcmTestSettings.set("NEW_DFS_WRITE_FLOW_ENABLED_ORGS", old);
        }
    }

    @Test
    void writeRetriesWhenTheFileAlreadyExists() throws Exception {
        UserInfo user = user("t5-retry");
        Long id = newFile(user, "txt");
        // Both stores load the row while the file has no content, before the write below.
        Store stale = store(user, id);
        stale.getFileInfo(id, null, "txt");
        Store staleStream = store(user, id);
        staleStream.getFileInfo(id, null, "txt");
        store(user, id).write(id, "txt", TEXT, KEY);
        // both stores read the row before that write: theirs meet the file, re-read the row and overwrite
        stale.write(id, "txt", new byte[] { 7 }, KEY);
        assertArrayEquals(new byte[] { 7 }, bytes(store(user, id).read(id, "txt", KEY)));
        // The stream write still answers its byte count, 2, after the retry.
        assertEquals(2, staleStream.write(id, "txt", new ByteArrayInputStream(new byte[] { 6, 6 }), KEY));
        assertArrayEquals(new byte[] { 6, 6 }, bytes(store(user, id).read(id, "txt", KEY)));
    }

    @Test
    void readOfLostContentAnswersNull() throws Exception {
        UserInfo user = user("t5-lost");
        Long id = newFile(user, "txt");
        store(user, id).write(id, "txt", TEXT, KEY);
        DFSFileInfo info = info(user, id, "txt");
        // The file is removed while the Files row stays.
        Files.delete(dfsFile(user, info.getBlockId(), info.getPath()));
        // the proxy's fall-through and callers (FilesAPIImpl.getFileStream) take null as "no content"
        assertNull(store(user, id).read(id, null, "txt", KEY, 2));
    }

    @Test
    void proxyWithAFailingCacheStoreAndBlockIdUpdate() throws Exception {
        // A local store that reports itself as a cache. Both write overloads read 5 bytes and then
        // throw, so the stream is partly consumed when the failure comes.
        class FailingCache extends DefaultStore {
            @Override
            protected boolean isCache() {
                return true;
            }

            @Override
            public long write(Long id, String extn, InputStream in, String key) throws Exception {
                in.readNBytes(5);
                throw new IOException("cache store down");
            }

            @Override
            public long write(Long id, String type, String extn, InputStream in, String key, boolean close) throws Exception {
                return write(id, extn, in, key);
            }
        }
        UserInfo user = user("t5-proxy");
        Long id = newFile(user, "txt");
        Long[] ids = { id };
        // the cache store fails after reading part of the stream: the DFS store still gets all of it
        Store store = StoreProxy.newStoreProxy(user, null, ids, StoreUtil.FILES_STORE, Map.of("dfs", List.of(new FailingCache(), new DFSStore())));
        // All 24 bytes reach DFS even though the cache has already read 5 of them.
        assertEquals(TEXT.length, store.write(id, "txt", new ByteArrayInputStream(TEXT), KEY));
        assertArrayEquals(TEXT, bytes(store(user, id).read(id, "txt", KEY)));
        // cache miss, and the copy into the cache fails: the read still answers the DFS data
        store = StoreProxy.newStoreProxy(user, null, ids, StoreUtil.FILES_STORE, Map.of("dfs", List.of(new FailingCache(), new DFSStore())));
        assertArrayEquals(TEXT, bytes(store.read(id, "txt", KEY)));

        // same block and DFS resource, no DEL_TIME known: the row is still updated
        StoreUtil.addOrUpdateBlockId(user, "b1", "b1", id, null, "txt", "Files", "Files", "FILE_ID", null, true, 7L, "r1", "r1", null);
        Row row = QueryUtil.getRow("Files", new Criteria(Column.getColumn("Files", "FILE_ID"), id, 0), user.getResourceSpace());
        assertEquals("b1", row.get("BLOCK_ID"));
        // The size passed as 7L lands in ENCRYPTED_FILE_SIZE.
        assertEquals(7L, row.get("ENCRYPTED_FILE_SIZE"));
        // a path with a file type and no extension
        assertEquals("thumb", StoreUtil.getFileType("show_uk_thumb"));
    }
}
