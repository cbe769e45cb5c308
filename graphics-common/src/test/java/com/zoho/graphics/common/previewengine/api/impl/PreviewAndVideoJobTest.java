/*
 * Checks that adding files and videos sends conversion events to the Preview Engine started by
 * StandInServers. It also checks the preview and thumbnail info the APIs read back. Each event is
 * kept per DFS space in PreviewEngineEvents.EVENTS and decoded by last(). The engine's last
 * request headers are in PreviewEngine.lastHeaders. Setup runs once: startup, TestDFSStore as the
 * collab store, an application context carrying client IP and user agent, then the servers, which
 * stop after all tests. Each test uses its own spaces so events don't mix, and last() is valid
 * only right after the call that sent the event.
 */
package com.zoho.graphics.common.previewengine.api.impl;

import static com.zoho.graphics.common.store.dfs.DFSStoreJobTest.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.dfs.DFSClientPool;
import com.adventnet.iam.security.SecurityRequestFilter;
import com.zoho.graphics.common.enums.ResourceFileType;
import com.zoho.graphics.common.files.api.FilesAPI;
import com.zoho.graphics.common.lookup.CommonAPILookUp;
import com.zoho.graphics.common.previewengine.api.PreviewEngineAPI;
import com.zoho.graphics.common.previewengine.api.VideoWrapperAPI;
import com.zoho.graphics.common.previewengine.util.PreviewEngineUtil;
import com.zoho.graphics.common.server.ApplicationContext;
import com.zoho.graphics.common.server.ContextObject;
import com.zoho.graphics.common.server.GraphicsStartupListener;
import com.zoho.graphics.common.store.TestDFSStore;
import com.zoho.graphics.common.util.ConfigurationUtil;
import com.zoho.graphics.common.vo.FileVO;
import com.zoho.graphics.common.vo.UserInfo;
import com.zoho.graphics.common.vo.UserRequestVO;
import com.zoho.previewengine.client.PreviewEngineEvents;
import com.zoho.standin.PreviewEngine;
import com.zoho.standin.StandInServers;
import com.zoho.viewer.event.ConversionEventProto.ConversionEvent;
import com.zoho.viewer.object.FileProto.File;
import com.zoho.viewer.object.FileProto.File.DFSFileDetails;
import com.zoho.viewer.object.FileProto.File.EncryptionDetails;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J12, J13: preview events of files and videos reach the Preview Engine; their preview and thumbnail info come back. */
public class PreviewAndVideoJobTest {

    /**
     * The first thumbnail dimension expected for both files and videos.
     */
    static final Map<String, Object> THUMBNAIL = Map.of("width", 1280, "height", 960, "quality", 85);
    /**
     * Seven bytes, which is why the event's file size at 474 is 7.
     */
    static final byte[] PICTURE = "picture".getBytes(StandardCharsets.UTF_8);
    static StandInServers servers;

    @BeforeAll
    static void start() throws Exception {
        new GraphicsStartupListener().contextInitialized(null);
        // Uses TestDFSStore, whose EAR_SPACES set makes a space encrypted in the second test.
        ConfigurationUtil.allProperties.put("Collab_DFSStore", TestDFSStore.class.getName());
        // The engine must see this IP and user agent as the Z-SIGNED_REMOTE_USER_IP and
        // Z-UserAgent headers, checked at 483.
        ContextObject context = new ContextObject(ApplicationContext.REFERRER_GRAPHICS); // the caller's request context
        context.setUserRequestDetails(new UserRequestVO("127.0.0.9", "t8-agent"));
        ApplicationContext.setAppContext(context);
        servers = StandInServers.start();
    }

    @AfterAll
    static void stop() {
        servers.stop();
    }

    @Test
    void filePreviewsAreRequestedAndRead() throws Exception {
        UserInfo user = user("t8-pv");
        Map file = add(user);
        ConversionEvent event = last("t8-pv");
        File meta = event.getReqFileMeta();
        DFSFileDetails dfs = meta.getDfsFileDetails();
        // The event carries the file id as a string, the user's space, the block id returned by
        // addFile, service show, extension png and size 7.
        assertEquals(List.of(String.valueOf(file.get("FILE_ID")), "t8-pv", file.get("BLOCK_ID"), "show", "png", 7L),
                List.of(event.getReqFileDetails().getFileId(), dfs.getDfsSpace(), dfs.getBlockId(), dfs.getDfsService(), meta.getExtension(), meta.getFileSize()));
        // The path and block named in the event must really exist in DFS, so the engine can read
        // the file.
        assertTrue(DFSClientPool.getDFSClient("t8-pv", null).exists(dfs.getFilePath(), dfs.getBlockId()));
        // a plain space: no encryption details, a compressed file, a plain preview
        assertEquals(List.of(false, false, true, false), List.of(meta.getIsEncrypted(), meta.hasEncryptionDetails(), meta.getIsCompressed(), event.getRequestParams().getEncryptPreview()));

        PreviewEngineAPI previews = previews("t8-pv");
        JSONObject preview = previews.getPreviewInfo((Long) file.get("FILE_ID"), "t8-pv");
        // The preview info reports success with the same event id the conversion request carried.
        assertEquals(List.of(200, "SUCCESS", event.getEventId()), List.of(preview.get("code"), preview.get("status"), preview.get("event_id")));
        assertEquals(List.of("127.0.0.9", "t8-agent"), List.of(PreviewEngine.lastHeaders.getFirst("Z-SIGNED_REMOTE_USER_IP"), PreviewEngine.lastHeaders.getFirst("Z-UserAgent")));
        // The thumbnail info's first dimension entry must equal THUMBNAIL.
        assertEquals(THUMBNAIL, previews.getThumbnailInfo((Long) file.get("FILE_ID"), "t8-pv", true).getJSONArray("dimensions").getJSONObject(0).toMap());
    }

    @Test
    void eventsOfAnEncryptedSpaceCarryTheirKeys() throws Exception {
        // Marks the space as encrypted before any event is sent for it.
        TestDFSStore.EAR_SPACES.add("t8-pv-ear");
        PreviewEngineUtil.submitConversionEvent("t8-pv-ear", "7", "42", "blk", "show_k.png", "res-1", 10L, "png", true);
        ConversionEvent event = last("t8-pv-ear");
        EncryptionDetails key = event.getReqFileMeta().getEncryptionDetails();
        // The encrypted event is not compressed, carries resource id res-1 and asks for an
        // encrypted preview.
        assertEquals(List.of(true, false, "res-1", true), List.of(event.getReqFileMeta().getIsEncrypted(), event.getReqFileMeta().getIsCompressed(),
                event.getReqFileMeta().getDfsFileDetails().getDfsResourceId(), event.getRequestParams().getEncryptPreview()));
        // The module key id is the 42 passed in, the KMS key id is the space name, and compression
        // moves into the key details.
        assertEquals(List.of("GraphicsService", EncryptionDetails.EncryptionType.MULTIPLE_KEK_AND_MODULE_DEK, "42", "t8-pv-ear", true),
                List.of(key.getEncryptionService(), key.getEncryptionType(), key.getModuleKeyId(), key.getKMSKeyId(), key.getDfsCompression()));

        // Here 5L becomes the KMS org id, selecting org-based encryption. The expectations invert
        // compression: the key details say false while the file meta says true. No thumbnail
        // params are sent.
        CommonAPILookUp.getInstance().getPreviewWrapperAPI("t8-pv-ear").generatePreview("t8-pv-ear", "8", "42", "blk", "show_k.png", 10L, "png", 5L, false, false);
        event = last("t8-pv-ear");
        key = event.getReqFileMeta().getEncryptionDetails();
        assertEquals(List.of(EncryptionDetails.EncryptionType.ORG_BASED_ENCRYPTION, 5L, false, true, false),
                List.of(key.getEncryptionType(), key.getKMSOrgId(), key.getDfsCompression(), event.getReqFileMeta().getIsCompressed(), event.getRequestParams().hasThumbnailParams()));
        // Preview info for file 8 reports that it is encrypted.
        assertEquals(true, previews("t8-pv-ear").getPreviewInfo(8L, "t8-pv-ear").get("encrypted"));
    }

    @Test
    void aCopyShowsItsParentsPreviewUntilItHasItsOwn() throws Exception {
        UserInfo a = user("t8-pv-a"), b = user("t8-pv-b");
        Long source = (Long) add(a).get("FILE_ID");
        // The returned map goes from the source id to the new copy id.
        Long copy = files(b).copyFilesMeta(b, a, 11L, 22L, Map.of("k", source)).get(source);
        PreviewEngineAPI previews = previews("t8-pv-b");
        JSONObject preview = previews.getPreviewInfo(copy, "t8-pv-b");
        // A copy without its own preview gets its parent's event id, plus newFileId and
        // parentFileSpaceId naming the copy and the source space.
        assertEquals(List.of(200, "SUCCESS", last("t8-pv-a").getEventId(), String.valueOf(copy), "t8-pv-a"),
                List.of(preview.get("code"), preview.get("status"), preview.get("event_id"), preview.get("newFileId"), preview.get("parentFileSpaceId")));

        files(b).fileDFSCopy(b, 22L); // the copy gets its content and asks for its own preview
        preview = previews.getPreviewInfo(copy, "t8-pv-b");
        // After its own preview, the copy's info carries b's latest event id and no newFileId key.
        assertEquals(List.of(last("t8-pv-b").getEventId(), false), List.of(preview.get("event_id"), preview.has("newFileId")));

        preview = previews.getPreviewInfo(copy + 100, "t8-pv-b"); // neither its own preview nor a parent
        // With no preview and no parent, the info reports 404 with status FAILED and error
        // NOT_FOUND.
        assertEquals(List.of(404, "FAILED", "NOT_FOUND"), List.of(preview.get("code"), preview.get("status"), preview.get("error")));
    }

    @Test
    void videosAreStoredAndPreviewed() throws Exception {
        UserInfo a = user("t8-video"), b = user("t8-video-b");
        VideoWrapperAPI videos = CommonAPILookUp.getInstance().getVideoWrapperAPI("t8-video");
        // Adding a video must send its own conversion event, read at 529.
        Long id = (Long) videos.addVideo(a, "clip.mp4", "mp4", "42", 1L, new ByteArrayInputStream(PICTURE), true).get("MEDIA_FILE_ID");
        ConversionEvent event = last("t8-video");
        DFSFileDetails dfs = event.getReqFileMeta().getDfsFileDetails();
        assertEquals(String.valueOf(id), event.getReqFileDetails().getFileId());
        // Video event ids end with _showEventId.
        assertTrue(event.getEventId().endsWith("_showEventId"));
        assertTrue(DFSClientPool.getDFSClient("t8-video", null).exists(dfs.getFilePath(), dfs.getBlockId()));

        // a copy of the video shows its parent's preview, asked with the MDM token of the current request
        Long copy = CommonAPILookUp.getInstance().getMediaFilesAPI("t8-video-b").copyMediaMeta(id, a, b, 42L, 43L, 2);
        // The preview call runs inside a request carrying MDM token mdm-7, which the engine sees
        // at 540.
        JSONObject preview = duringRequest("mdm-7", () -> videos.getPreviewInfo(copy, "t8-video-b"));
        // Videos use newMediaId and parentMediaSpaceId where files use newFileId and
        // parentFileSpaceId.
        assertEquals(List.of(200, event.getEventId(), String.valueOf(copy), "t8-video"),
                List.of(preview.get("code"), preview.get("event_id"), preview.get("newMediaId"), preview.get("parentMediaSpaceId")));
        assertEquals("mdm-7", PreviewEngine.lastHeaders.getFirst("X-MDM-Token"));
        assertEquals(THUMBNAIL, videos.getThumbnailInfo(id, "t8-video").getJSONArray("dimensions").getJSONObject(0).toMap());
        // This call runs outside any request, so the engine's last headers hold no token.
        assertNull(PreviewEngine.lastHeaders.getFirst("X-MDM-Token")); // no request, no token
    }

    /** A PNG file added through the Files API, then its preview asked for. */
    static Map add(UserInfo user) throws Exception {
        // generatePreview is called explicitly, so a caller's last() afterwards returns this
        // file's event.
        Map file = files(user).addFile(user, vo(), true, true);
        CommonAPILookUp.getInstance().getPreviewWrapperAPI(user.getResourceSpace(), ResourceFileType.FILE).generatePreview(user, file);
        return file;
    }

    static FileVO vo() {
        // A new stream is made on each call, because a stream can be consumed only once.
        return new FileVO(5, "a.png", "png", -1L, "11", 2, "image/png", new ByteArrayInputStream(PICTURE));
    }

    static FilesAPI files(UserInfo user) throws Exception {
        return CommonAPILookUp.getInstance().getFilesAPI(user.getResourceSpace(), ResourceFileType.FILE);
    }

    static PreviewEngineAPI previews(String space) throws Exception {
        return CommonAPILookUp.getInstance().getPreviewEngineAPI(space, ResourceFileType.FILE);
    }

    /**
     * The space must already have at least one event; otherwise the map lookup gives null and this
     * fails.
     */
    static ConversionEvent last(String space) throws Exception {
        List<byte[]> events = PreviewEngineEvents.EVENTS.get(space);
        return ConversionEvent.parseFrom(events.get(events.size() - 1));
    }

    /** Runs the call while serving a request that carries an X-MDM-Token header. */
    static JSONObject duringRequest(String mdmToken, Callable<JSONObject> call) throws Exception {
        // The request answers only getHeader for X-MDM-Token; every other call returns null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(PreviewAndVideoJobTest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (p, m, args) -> "getHeader".equals(m.getName()) && "X-MDM-Token".equals(args[0]) ? mdmToken : null);
        // A one-slot array carries the result out of the lambda, which cannot assign a local
        // variable.
        JSONObject[] answer = new JSONObject[1];
        // The call runs inside the filter chain, so request-scoped state set by
        // SecurityRequestFilter is present. The response is null.
        new SecurityRequestFilter().doFilter(request, null, (req, res) -> {
            try {
                answer[0] = call.call();
            } catch (Exception e) {
                // FilterChain.doFilter allows only IOException and ServletException, so checked
                // exceptions are wrapped.
                throw new ServletException(e);
            }
        });
        // Stays null if the filter never ran the chain.
        return answer[0];
    }
}
