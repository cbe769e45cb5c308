/*
 * Checks how the store layer reads, writes and deletes file content through an HBaseAPI whose
 * cells live in memory. Each test writes a small store XML to a temp file and parses it with
 * StoreDataUtil. restoreStoreXml parses the server's own store.xml again once all tests finish.
 * Table keeps every written cell in one static map keyed by resource space, module and key. Tests
 * check that map to see where a write landed, and remove or overwrite a cell to force a cache miss
 * or prove which store served a read. newRow adds a database row first, and its id and store type
 * then pick the store from StoreFactory.
 */
package com.zoho.graphics.common.store.hbase;

import static com.zoho.graphics.common.store.dfs.DFSStoreJobTest.bytes;
import static com.zoho.graphics.common.store.dfs.DFSStoreJobTest.user;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.zoho.conf.Configuration;
import com.zoho.graphics.common.constants.BuildConstants;
import com.zoho.graphics.common.db.util.QueryUtil;
import com.zoho.graphics.common.nosql.api.HBaseAPI;
import com.zoho.graphics.common.server.GraphicsStartupListener;
import com.zoho.graphics.common.store.Store;
import com.zoho.graphics.common.store.StoreDataUtil;
import com.zoho.graphics.common.store.StoreFactory;
import com.zoho.graphics.common.store.StoreUtil;
import com.zoho.graphics.common.store.TestDFSStore;
import com.zoho.graphics.common.util.ConfigurationUtil;
import com.zoho.graphics.common.vo.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J6: files in HBase through HBaseStore; then the store order of the store XML: cache, fall-through, backup. */
public class HBaseStoreJobTest {

    /**
     * Five known bytes; tests compare whole arrays with it, and the length returned by a write
     * with its length 5.
     */
    static final byte[] DATA = { 1, 2, 3, 4, 5 };
    /**
     * Opening of a store-type element left unclosed. A test appends the quoted supportedStores
     * list, optionally backUpStore and backUpWrite, then '/>'. MEDIA and IMAGES below follow the
     * same pattern.
     */
    static final String FILES = "<filesstore tablename='Files' columnname='FILE_ID' storetable='Files' hasfilesize='true' supportedStores=";
    static final String IMAGES = "<imageconversionstore tablename='ImageConversion' columnname='CONVERTED_IMAGE_ID' storetable='ImageConversion' hasfilesize='false' supportedStores=";
    static final String MEDIA = "<mediafilestore tablename='MediaFiles' columnname='MEDIA_FILE_ID' storetable='MediaFiles' hasfilesize='true' supportedStores=";
    /**
     * Opening of an hbasestore element; a test appends the quoted storeId and '/>'. The order test
     * uses this class twice in one XML, with storeIds hbcache and hbbackup.
     */
    static final String HBASE = "<hbasestore classname='com.zoho.graphics.common.store.hbase.HBaseStore' storeId=";

    /** The product's HBase (bean HBaseAPI): content by space, module and key. */
    public static class Table implements HBaseAPI {
        /**
         * Static, so every Table instance and both tests share one map, which is not cleared
         * between tests. Each test uses a different user, and the resource space in every key
         * keeps their cells apart.
         */
        static final Map<String, byte[]> CELLS = new ConcurrentHashMap<>();

        public InputStream read(String space, String key, String module, String entity) {
            // The key has the shape space/module/key, the same one cell() builds; entity plays no
            // part, and a miss gives null rather than an empty stream.
            byte[] data = CELLS.get(space + "/" + module + "/" + key);
            return data == null ? null : new ByteArrayInputStream(data);
        }

        public long write(String space, String key, byte[] data, String module, String entity) {
            CELLS.put(space + "/" + module + "/" + key, data);
            // The array length is returned as the count of bytes written.
            return data.length;
        }

        public long write(String space, String key, InputStream data, String module, String entity) throws Exception {
            // Reads the whole stream into memory and stores it through the byte-array write; the
            // stream is not closed here.
            return write(space, key, data.readAllBytes(), module, entity);
        }

        public void delete(String space, String key, String module) {
            // Removing a key that is absent does nothing, so a second delete is harmless.
            CELLS.remove(space + "/" + module + "/" + key);
        }
    }

    @BeforeAll
    static void start() {
        // Startup runs once with no servlet context before any store or query; the Collab_DFSStore
        // setting is set afterwards, so lookups of it find TestDFSStore.
        new GraphicsStartupListener().contextInitialized(null);
        ConfigurationUtil.allProperties.put("Collab_DFSStore", TestDFSStore.class.getName());
    }

    @AfterAll
    static void restoreStoreXml() throws Exception {
        // Parsing the server's store.xml again means later tests in the same JVM do not see the
        // last temporary configuration.
        StoreDataUtil.parseStoreXml(BuildConstants.SERVER_HOME + "/conf/graphics/store.xml");
    }

    static void storeXml(String types, String stores, String order) throws Exception {
        Path xml = Files.createTempFile("store", ".xml");
        // One order serves read, write and delete. For example, order "<store>hbase</store>"
        // yields <read><store>hbase</store></read> and the same inside <write> and <delete>.
        Files.writeString(xml, "<root><storetypes>" + types + "</storetypes><stores>" + stores + "</stores><storeorder><read>" + order
                + "</read><write>" + order + "</write><delete>" + order + "</delete></storeorder></root>");
        StoreDataUtil.parseStoreXml(xml.toString());
        // The file is deleted right after parsing, so parseStoreXml has to have read it fully
        // before it returns.
        Files.delete(xml);
    }

    static String cell(UserInfo user, Object key) {
        // The key the HBase store is expected to use: resource space, the HBaseModuleName setting,
        // then the key. That is space/module/path for file content, and space/module/id for a
        // converted image.
        return user.getResourceSpace() + "/" + ConfigurationUtil.getProperty("HBaseModuleName") + "/" + key;
    }

    static Long newRow(UserInfo user, String table, String extnColumn, String extn) throws Exception {
        Row row = new Row(table);
        row.set(extnColumn, extn);
        // Each row gets a fresh UNIQUE_KEY_ID from the user's space; getUniqueKey later gives the
        // store's key, which builds the content path.
        row.set("UNIQUE_KEY_ID", StoreUtil.getUniqueKeyId(user.getResourceSpace()));
        // The value of the first primary-key column of the added row, cast to Long, is the
        // resource id for the store.
        return (Long) QueryUtil.addNewRow(user.getResourceSpace(), row).get(row.getPKColumns().get(0));
    }

    static Store store(UserInfo user, Long id, int type) throws Exception {
        return StoreFactory.getInstance().getStore(user, id, type);
    }

    @Test
    void writeReadDeleteThroughHBaseAPI() throws Exception {
        // Files and ImageConversion both use only the non-caching 'hbase' store, so every read,
        // write and delete goes straight to Table.
        storeXml(FILES + "'hbase'/>" + IMAGES + "'hbase'/>", "<store name='hbase' cache='false'>" + HBASE + "'hbase'/></store>", "<store>hbase</store>");
        UserInfo user = user("t5-hbase");
        Long file = newRow(user, "Files", "FILE_EXTN", "txt");
        Store store = store(user, file, StoreUtil.FILES_STORE);
        assertEquals(DATA.length, store.write(file, "txt", new ByteArrayInputStream(DATA), "1"));
        // File content is keyed by the path constructPath builds from the row's unique key and
        // extension, not by the row id.
        assertArrayEquals(DATA, Table.CELLS.get(cell(user, StoreUtil.constructPath(store.getUniqueKey(file), null, "txt"))));
        assertArrayEquals(DATA, bytes(store.read(file, "txt", "1")));
        store.delete(file, "txt");
        // After the delete, the read gives null instead of throwing.
        assertNull(store.read(file, "txt", "1"));
        // deleting one resource of a store loaded with several leaves the others
        Long kept = newRow(user, "Files", "FILE_EXTN", "txt");
        Long gone = newRow(user, "Files", "FILE_EXTN", "txt");
        // One store built for two ids; deleteResource on one must leave the other readable.
        Store both = StoreFactory.getInstance().getStore(user, new Long[] { kept, gone }, StoreUtil.FILES_STORE);
        both.write(kept, "txt", DATA, "1");
        both.write(gone, "txt", DATA, "1");
        both.deleteResource(gone);
        assertNull(both.read(gone, "txt", "1"));
        assertArrayEquals(DATA, bytes(both.read(kept, "txt", "1")));
        // converted images are kept under their id
        Long image = newRow(user, "ImageConversion", "IMAGE_EXTENSION", "png");
        store(user, image, StoreUtil.CONVERTED_IMAGE_STORE).write(image, "png", DATA, "1");
        // Unlike Files, a converted image is keyed by its id alone.
        assertArrayEquals(DATA, Table.CELLS.get(cell(user, image)));
        assertArrayEquals(DATA, bytes(store(user, image, StoreUtil.CONVERTED_IMAGE_STORE).read(image, "png", "1")));
    }

    @Test
    void storeOrderCacheFallThroughAndBackup() throws Exception {
        // Files read cache then dfs. MediaFiles use dfs with hbbackup as backup, written too
        // because backUpWrite is true. ImageConversion names hbbackup as backup but has no
        // backUpWrite.
        storeXml(FILES + "'hbcache,dfs'/>" + MEDIA + "'dfs,hbbackup' backUpStore='hbbackup' backUpWrite='true'/>" + IMAGES + "'dfs,hbbackup' backUpStore='hbbackup'/>",
                "<store name='cache' cache='true'>" + HBASE + "'hbcache'/></store><store name='backup' cache='false'>" + HBASE + "'hbbackup'/></store>"
                + "<store name='dfs' cache='false'><dfsstore storeId='dfs' classname='com.zoho.graphics.common.store.dfs.DFSStore'/></store>",
                "<store>cache</store><store>dfs</store><store>backup</store>");
        UserInfo user = user("t5-order");
        // a write gives the cache and the DFS the whole stream; a cache miss is read from the DFS and refills
        // the cache, which is read first
        Long file = newRow(user, "Files", "FILE_EXTN", "txt");
        assertEquals(DATA.length, store(user, file, StoreUtil.FILES_STORE).write(file, "txt", new ByteArrayInputStream(DATA), "1"));
        String key = cell(user, StoreUtil.constructPath(store(user, file, StoreUtil.FILES_STORE).getUniqueKey(file), null, "txt"));
        // remove returns the cached copy, which proves the write reached the cache, and leaves the
        // next read a miss.
        assertArrayEquals(DATA, Table.CELLS.remove(key));
        // The miss falls through to the DFS, which still holds DATA.
        assertArrayEquals(DATA, bytes(store(user, file, StoreUtil.FILES_STORE).read(file, "txt", "1")));
        // put returns the value it replaces: DATA there shows the read refilled the cache. Putting
        // {9} then makes the cached copy differ from the DFS copy.
        assertArrayEquals(DATA, Table.CELLS.put(key, new byte[] { 9 }));
        // Getting {9} back proves the cache is read before the DFS.
        assertArrayEquals(new byte[] { 9 }, bytes(store(user, file, StoreUtil.FILES_STORE).read(file, "txt", "1")));

        // a backup store is written only with backUpWrite, and serves a read the DFS cannot
        Long media = newRow(user, "MediaFiles", "FILE_EXTN", "mp3");
        Store mediaStore = store(user, media, StoreUtil.MEDIAFILE_STORE);
        mediaStore.write(media, "mp3", DATA, "1");
        Row row = QueryUtil.getRow("MediaFiles", new Criteria(Column.getColumn("MediaFiles", "MEDIA_FILE_ID"), media, 0), user.getResourceSpace());
        String path = StoreUtil.constructPath(mediaStore.getUniqueKey(media), null, "mp3");
        // Deletes the DFS file on disk at SERVER_HOME/DFS_ROOT_DIR/space/BLOCK_ID/path. BLOCK_ID
        // is read from the MediaFiles row after the write.
        Files.delete(Path.of(BuildConstants.SERVER_HOME, Configuration.getString("DFS_ROOT_DIR"), user.getResourceSpace(), (String) row.get("BLOCK_ID"), path));
        // With the DFS copy gone, only hbbackup can serve this read, and it holds the content
        // because backUpWrite is true.
        assertArrayEquals(DATA, bytes(store(user, media, StoreUtil.MEDIAFILE_STORE).read(media, "mp3", "1")));
        Long image = newRow(user, "ImageConversion", "IMAGE_EXTENSION", "png");
        store(user, image, StoreUtil.CONVERTED_IMAGE_STORE).write(image, "png", DATA, "1");
        // No backUpWrite, so the image is not written to hbbackup; the read below is served by the
        // DFS.
        assertFalse(Table.CELLS.containsKey(cell(user, image)));
        assertArrayEquals(DATA, bytes(store(user, image, StoreUtil.CONVERTED_IMAGE_STORE).read(image, "png", "1")));
    }
}
