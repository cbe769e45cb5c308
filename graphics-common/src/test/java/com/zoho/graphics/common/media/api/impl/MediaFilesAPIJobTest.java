/*
 * Runs one media file through its whole life with one MediaFilesAPI per user. A first user adds
 * and updates it and reads it back several ways. It is then lazily copied into a second user's
 * space and materialised there, and metadata-copied into a third space, which is materialised,
 * overwritten from another media and renamed. Setup, users, API lookup, stream text and
 * preview-event counts come from FilesAPIJobTest. The steps share ids and must run in order, since
 * every copy refers back to the first media.
 */
package com.zoho.graphics.common.media.api.impl;

import static com.zoho.graphics.common.files.api.impl.FilesAPIJobTest.events;
import static com.zoho.graphics.common.files.api.impl.FilesAPIJobTest.media;
import static com.zoho.graphics.common.files.api.impl.FilesAPIJobTest.text;
import static com.zoho.graphics.common.files.api.impl.FilesAPIJobTest.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.graphics.common.files.api.impl.FilesAPIJobTest;
import com.zoho.graphics.common.media.api.MediaFilesAPI;
import com.zoho.graphics.common.vo.MediaFileVO;
import com.zoho.graphics.common.vo.MediaFilesInfo;
import com.zoho.graphics.common.vo.UserInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J9: media files added, read, lazily copied, materialised, copied and renamed through the Media API. */
class MediaFilesAPIJobTest {

    @BeforeAll
    static void start() throws Exception {
        // Reuses the Files API test's setup, so these media calls run in the same environment.
        FilesAPIJobTest.start();
    }

    @Test
    void mediaAreAddedReadCopiedAndRenamed() throws Exception {
        UserInfo a = user("8201"), b = user("8202"), c = user("8203");
        MediaFilesAPI ma = media(a), mb = media(b), mc = media(c);
        // The returned map's MEDIA_FILE_ID is the id every later step copies from or reads.
        Long id = (Long) ma.addMediaFile(a, vo("clip.mp4", "frames"), 1L, true, true).get("MEDIA_FILE_ID");
        MediaFilesInfo info = ma.updateMediaFile(a, id, vo("clip2.mp4", "more frames"), true, true);
        // SIZE 11 is the UTF-8 byte length of "more frames", which is 11 ASCII characters.
        assertEquals(List.of("clip2.mp4", 11L), List.of(info.get("MEDIA_FILE_NAME"), info.get("SIZE")));
        // The cached lookup, the database lookup, the lookup by id array and the listing with 11
        // must all yield the same info.
        assertEquals(info, ma.getMediaFileInfo("8201", id));
        assertEquals(info, ma.getMediaFileInfoFromDB("8201", id));
        assertEquals(info, ma.getMediaMetaInfo(a, new Long[] { id }).get(id));
        assertEquals(List.of(info), List.copyOf(ma.getMediaFileInfos("8201", 11L)));
        assertEquals("more frames", text(ma.readMediaFile(a, id, "mp4", "11", "3")));
        assertEquals("more frames", text(ma.getMediaFileStream(a, 11L, id, "3", "mp4", 0)));

        // lazy copy read from the source space, then materialised with a video preview
        Long lazy = ma.copyMediaMeta(id, a, b, 11L, 22L, 2);
        // The lazy copy's mapping row points back to the source id in space 8201.
        assertEquals(List.of(id, "8201"), mapping(mb, "8202", lazy));
        // Before it is materialised, the copy's content is still readable, so it is served from
        // the source space.
        assertEquals("more frames", text(mb.getMediaFileStream(b, 22L, lazy, "3", "mp4", 0)));
        // The count is taken here so that 149 can require exactly one new preview event from the
        // materialisation.
        int previews = events("8202");
        mb.copyMediaFiles(b, 22L, a);
        assertEquals("more frames", text(mb.readMediaFile(b, lazy, "mp4", "22", "3")));
        // The materialised copy keeps the source size of 11.
        assertEquals(11L, mb.getMediaFileInfo("8202", lazy).get("SIZE"));
        assertEquals(previews + 1, events("8202"));
        mb.deleteMediaMappingRow("8202", lazy);
        // Once its mapping row is deleted, the copy has no parent left to look up.
        assertNull(mb.getMediaMappingInfo("8202", lazy));

        // metadata copy with mapping rows; copyMedia overwrites the copy with another source media
        Long copy = mc.copyMediasMeta(c, a, 11L, 33L, Map.of("k", id)).get(id);
        assertEquals(List.of(id, "8201"), mapping(mc, "8203", copy));
        // Space 33 has a copy still pending, while 55 received nothing and is reported as copied.
        assertFalse(mc.isMediaFilesCopied(c, 33L));
        assertTrue(mc.isMediaFilesCopied(c, 55L));
        mc.mediaDFSCopy(c, 33L);
        assertTrue(mc.isMediaFilesCopied(c, 33L));
        // The total covers the one copy, whose 11 bytes come from the source.
        assertEquals(11L, mc.getAllMediaFileSize("8203", new Long[] { copy }));
        Long other = (Long) ma.addMediaFile(a, vo("other.mp4", "other"), 1L, true, true).get("MEDIA_FILE_ID");
        previews = events("8203");
        // Overwriting the copy with other must send one preview event, checked at 165.
        assertTrue(mc.copyMedia(c, a, 11L, 33L, other, copy, "k"));
        assertEquals("other", text(mc.readMediaFile(c, copy, "mp4", "33", "3")));
        assertEquals(previews + 1, events("8203"));
        mc.renameMediaName("8203", "renamed.mp4", copy);
        assertEquals("renamed.mp4", mc.getMediaFileInfo("8203", copy).get("MEDIA_FILE_NAME"));
    }

    /**
     * Each call makes a new stream over the UTF-8 bytes of content, because a stream can be read
     * only once. All fields except the name are fixed.
     */
    static MediaFileVO vo(String name, String content) {
        return new MediaFileVO(3, name, "mp4", -1L, "11", 2, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Reduces a mapping row to parent id and parent space so it can be compared with a plain list.
     */
    static List<Object> mapping(MediaFilesAPI api, String space, Long mediaId) throws Exception {
        Map row = api.getMediaMappingInfo(space, mediaId);
        return List.of(row.get("PARENT_MEDIA_FILE_ID"), row.get("PARENT_MEDIA_FILE_SPACE_ID"));
    }
}
