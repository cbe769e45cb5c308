/*
 * Drives FilesAPI, and in places MediaFilesAPI, end to end for users whose resource spaces are
 * numeric strings. Setup must run before any API lookup: it starts the application, points
 * Collab_DFSStore at TestDFSStore, registers user classes in a temp dir and sets the referrer
 * context. The first test covers three copy paths: a metadata copy that fileDFSCopy later
 * materialises, a one-step copyFiles with no mapping row, and a lazy copyFileMeta that copyFiles
 * materialises. Preview Engine event counts per space show how many copies were reported. The
 * other tests check that copies of copies map to the root source, and that ResourceFileType
 * selects the tables.
 */
package com.zoho.graphics.common.files.api.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.graphics.common.enums.ResourceFileType;
import com.zoho.graphics.common.files.api.FilesAPI;
import com.zoho.graphics.common.lookup.CommonAPILookUp;
import com.zoho.graphics.common.media.api.MediaFilesAPI;
import com.zoho.graphics.common.server.ApplicationContext;
import com.zoho.graphics.common.server.ContextObject;
import com.zoho.graphics.common.server.GraphicsStartupListener;
import com.zoho.graphics.common.store.TestDFSStore;
import com.zoho.graphics.common.user.TestPrefsUserUtil;
import com.zoho.graphics.common.util.ConfigurationUtil;
import com.zoho.graphics.common.vo.FileVO;
import com.zoho.graphics.common.vo.MediaFileVO;
import com.zoho.graphics.common.vo.UserInfo;
import com.zoho.previewengine.client.PreviewEngineEvents;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J8: files added, read, lazily copied, materialised, copied, renamed and deleted through the Files API. */
public class FilesAPIJobTest {

    @BeforeAll
    public static void start() throws Exception {
        new GraphicsStartupListener().contextInitialized(null);
        // Overrides the DFS store class before any store is built by the tests.
        ConfigurationUtil.allProperties.put("Collab_DFSStore", TestDFSStore.class.getName());
        TestPrefsUserUtil.register(Files.createTempDirectory("userclasses"));
        // Every lookup below runs under this graphics referrer context.
        ApplicationContext.setAppContext(new ContextObject(ApplicationContext.REFERRER_GRAPHICS));
    }

    @Test
    void filesAreAddedReadCopiedAndDeleted() throws Exception {
        UserInfo a = user("8101"), b = user("8102"), c = user("8103");
        FilesAPI fa = api(a, ResourceFileType.FILE), fb = api(b, ResourceFileType.FILE), fc = api(c, ResourceFileType.FILE);
        // The returned map carries the new row's FILE_ID.
        Long id = (Long) fa.addFile(a, vo("one.txt", "hello"), true, true).get("FILE_ID");
        Map info = fa.updateFile(a, id, vo("two.txt", "hello world"), true, true);
        // SIZE 11 is the UTF-8 byte length of "hello world", and the name is the one given in the
        // update.
        assertEquals(List.of("two.txt", 11L), List.of(info.get("FILE_NAME"), info.get("SIZE")));
        // Lookups by space string, by user and straight from the DB must all equal the map the
        // update returned.
        for (Map form : List.of(fa.getFileInfo("8101", id), fa.getFileInfo(a, id),
                fa.getFileInfoFromDB("8101", id))) {
            assertEquals(info, form);
        }
        // The "11" and "5" arguments repeat values the vo helper put in the FileVO.
        assertEquals("hello world", text(fa.readFile(a, id, "txt", "11", "5")));
        assertEquals("hello world", text(fa.getFileStream(a, 11L, id, "5", "txt", 0)));

        // metadata copy with mapping rows, then the DFS copy that drops them
        int previews = events("8103");
        // Copies metadata from a's resource 11 into c's resource 33. The result maps each source
        // id to its new id.
        Long copy = fc.copyFilesMeta(c, a, 11L, 33L, Map.of("k", id)).get(id);
        // The copy's mapping row points back at the source id in space "8101".
        assertEquals(List.of(id, "8101"), mapping(fc, "8103", copy));
        // Resource 33 reports not copied until fileDFSCopy runs; afterwards its mapping row is
        // gone and it reports copied.
        assertFalse(fc.isFilesCopied(c, 33L));
        fc.fileDFSCopy(c, 33L);
        assertNull(fc.getFileMappingInfo("8103", copy));
        assertTrue(fc.isFilesCopied(c, 33L));
        // The materialised copy keeps the source's 11-byte size.
        assertEquals(11L, fc.getAllFileSize("8103", new Long[] { copy }));
        assertEquals("hello world", text(fc.readFile(c, copy, "txt", "33", "5")));

        // one-step copy: no mapping row; copyFile then overwrites the copy with another source file
        Long other = (Long) fa.addFile(a, vo("bye.txt", "bye"), true, true).get("FILE_ID");
        // One-step copy into resource 44: the bytes are there at once and no mapping row is left.
        Long single = fc.copyFiles(a, c, 11L, 44L, Map.of("k", id)).get(id);
        assertNull(fc.getFileMappingInfo("8103", single));
        assertEquals("hello world", text(fc.readFile(c, single, "txt", "44", "5")));
        // Replaces the content of single with that of other, so a later read returns "bye".
        assertTrue(fc.copyFile(c, a, 11L, 44L, other, single, "k"));
        assertEquals("bye", text(fc.readFile(c, single, "txt", "44", "5")));
        // Three events are expected for 8103 since the baseline.
        assertEquals(previews + 3, events("8103"));
        fc.renameFileName("8103", "new.txt", single);
        // SIZE 3 is the byte length of "bye" after the copyFile, and the rename changes only the
        // name.
        assertEquals(List.of("new.txt", 3L), List.of(fc.getFileInfo("8103", single).get("FILE_NAME"), fc.getFileInfo("8103", single).get("SIZE")));
        // Expected true for resource 55, which no copy in this test targets.
        assertTrue(fc.isFilesCopied(c, 55L));

        // lazy copy: a mapping row to the source, whose bytes are read in the source space;
        // the source's size was cleared by a metadata-only update, so materialising measures the stored copy
        fa.updateFile(a, id, new FileVO(5, "two.txt", "txt", null, "11", 2, "text/plain", null), false, false);
        // A lazy copy into b's resource 22; its mapping row names the source id and space 8101.
        Long lazy = fa.copyFileMeta(id, a, b, 11L, 22L, 2);
        assertEquals(List.of(id, "8101"), mapping(fb, "8102", lazy));
        // Before materialising, reading the copy in b returns the source's bytes.
        assertEquals("hello world", text(fb.getFileStream(b, 22L, lazy, "5", "txt", 0)));
        previews = events("8102");
        // Materialises b's lazy copies of resource 22 from a, adding one event for 8102.
        fb.copyFiles(b, 22L, a);
        assertEquals("hello world", text(fb.readFile(b, lazy, "txt", "22", "5")));
        // SIZE is 11 again, taken from the stored bytes rather than from the cleared source row.
        assertEquals(11L, fb.getFileInfo("8102", lazy).get("SIZE"));
        assertEquals(previews + 1, events("8102"));
        fb.deleteMappingRow("8102", lazy);
        assertNull(fb.getFileMappingInfo("8102", lazy));

        // 14 = 11 bytes of "hello world" + 3 of "bye".
        assertEquals(14L, fa.getAllFileSize("8101", new Long[] { id, other }));
        // The array form returns a map from each id to the same info the single-id form gives.
        assertEquals(Map.of(id, fa.getFileInfo("8101", id), other, fa.getFileInfo("8101", other)), fa.getFileInfo("8101", new Long[] { id, other }));
        // deleteFile takes the id as a string and reports true; the info lookup then gives null.
        assertTrue(fa.deleteFile("8101", String.valueOf(other)));
        assertNull(fa.getFileInfo("8101", other));
    }

    @Test
    void aCopyOfACopyPointsAtTheRootSource() throws Exception {
        UserInfo a = user("8111"), b = user("8112"), c = user("8113");
        FilesAPI fa = api(a, ResourceFileType.FILE), fb = api(b, ResourceFileType.FILE), fc = api(c, ResourceFileType.FILE);
        Long id = (Long) fa.addFile(a, vo("root.txt", "root"), true, true).get("FILE_ID");
        // first is a lazy copy of id into b. second copies first into c one at a time; third
        // copies it through the bulk call.
        Long first = fa.copyFileMeta(id, a, b, 11L, 22L, 2);
        Long second = fb.copyFileMeta(first, b, c, 22L, 33L, 2);
        Long third = fc.copyFilesMeta(c, b, 22L, 44L, Map.of("k", first)).get(first);
        // second and third both map to the root id in space 8111, not to first in 8112.
        assertEquals(List.of(id, "8111"), mapping(fc, "8113", second));
        assertEquals(List.of(id, "8111"), mapping(fc, "8113", third));
        // Reading the second-level copy returns the root's bytes.
        assertEquals("root", text(fc.getFileStream(c, 44L, third, "5", "txt", 0)));
        // the Media API's own copies follow the same rule
        MediaFilesAPI ma = media(a), mb = media(b), mc = media(c);
        // The Media API returns its new id under MEDIA_FILE_ID.
        Long rootMedia = (Long) ma.addMediaFile(a, new MediaFileVO(3, "root.mp4", "mp4", -1L, "11", 2, null), 1L, false, false).get("MEDIA_FILE_ID");
        Long firstMedia = ma.copyMediaMeta(rootMedia, a, b, 11L, 22L, 2);
        Long secondMedia = mb.copyMediaMeta(firstMedia, b, c, 22L, 33L, 2);
        Long thirdMedia = mc.copyMediasMeta(c, b, 22L, 44L, Map.of("k", firstMedia)).get(firstMedia);
        // The media mapping rows use PARENT_MEDIA_FILE_ID and PARENT_MEDIA_FILE_SPACE_ID and must
        // also name the root.
        for (Long copy : List.of(secondMedia, thirdMedia)) {
            Map row = mc.getMediaMappingInfo("8113", copy);
            assertEquals(List.of(rootMedia, "8111"), List.of(row.get("PARENT_MEDIA_FILE_ID"), row.get("PARENT_MEDIA_FILE_SPACE_ID")));
        }
    }

    @Test
    void theResourceFileTypeChoosesTheTablesAndTheStore() throws Exception {
        UserInfo a = user("8121"), b = user("8122");
        // The same user gets one API per type, so only the type differs between them.
        FilesAPI mediaFiles = api(a, ResourceFileType.MEDIA), files = api(a, ResourceFileType.FILE);
        MediaFilesAPI mediaAPI = media(a);
        // A MEDIA-typed add returns MEDIA_FILE_ID, and the FILE-typed API cannot see the row.
        Long mediaId = (Long) mediaFiles.addFile(a, vo("clip.mp4", "moving"), true, true).get("MEDIA_FILE_ID");
        assertNull(files.getFileInfo("8121", mediaId));
        Long fileId = (Long) files.addFile(a, vo("doc.txt", "still"), true, true).get("FILE_ID");
        // Both tables hand out the same id here, so only the type chosen at lookup tells which row
        // is meant.
        assertEquals(mediaId, fileId);
        assertEquals("clip.mp4", mediaAPI.getMediaFileInfo("8121", mediaId).get("MEDIA_FILE_NAME"));
        assertEquals("moving", text(mediaAPI.readMediaFile(a, mediaId, "txt", "11", "5")));
        assertEquals("still", text(files.readFile(a, fileId, "txt", "11", "5")));
        // A lazy copy through the MEDIA-typed API leaves a media mapping row in b, and no file
        // mapping row.
        Long lazy = mediaFiles.copyFileMeta(mediaId, a, b, 11L, 22L, 2);
        assertEquals(mediaId, media(b).getMediaMappingInfo("8122", lazy).get("PARENT_MEDIA_FILE_ID"));
        assertNull(api(b, ResourceFileType.FILE).getFileMappingInfo("8122", lazy));
    }

    static FilesAPI api(UserInfo user, ResourceFileType type) throws Exception {
        // The lookup is keyed by the user's resource space and the file type.
        return CommonAPILookUp.getInstance().getFilesAPI(user.getResourceSpace(), type);
    }

    public static MediaFilesAPI media(UserInfo user) throws Exception {
        return CommonAPILookUp.getInstance().getMediaFilesAPI(user.getResourceSpace());
    }

    static FileVO vo(String name, String content) {
        // The stream is read once by the add, so each FileVO serves one call.
        return new FileVO(5, name, "txt", -1L, "11", 2, "text/plain", new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
    }

    static List<Object> mapping(FilesAPI api, String space, Long fileId) throws Exception {
        // Returns the parent id and parent space as a two-element list for one-line comparison.
        Map row = api.getFileMappingInfo(space, fileId);
        return List.of(row.get("PARENT_FILE_ID"), row.get("PARENT_FILE_SPACE_ID"));
    }

    /** The Preview Engine events produced for a space so far. */
    public static int events(String space) {
        // Gives 0 for a space that has no events yet.
        return PreviewEngineEvents.EVENTS.getOrDefault(space, List.of()).size();
    }

    public static String text(InputStream in) throws Exception {
        // try (in) closes the stream after reading all bytes as UTF-8.
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static UserInfo user(String space) {
        // The space string fills both arguments, so user("8101") lives in space 8101.
        return new TestPrefsUserUtil().createUserInfo(space, space);
    }
}
