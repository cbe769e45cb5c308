/*
 * Runs NetworkUtils and HTTPUtil requests against the HTTPS servers StandInServers starts before
 * all tests, and a JDK HttpServer one test starts itself. base holds the HTTPS address from the
 * STANDIN_HTTPS_PORT setting, so start must run before a test builds a URL. The tests cover GET,
 * POST, PUT and DELETE through the helpers. They also cover how the helpers report error statuses:
 * as null, a status string or an Integer code. Last, they show executeGetBytesForImages refusing
 * non-images and bodies over maxAllowedContentLength. Tests that change that static limit put it
 * back in finally.
 */
package com.zoho.graphics.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.dfs.DFSClientPool;
import com.sun.net.httpserver.HttpServer;
import com.zoho.conf.Configuration;
import com.zoho.graphics.common.server.GraphicsStartupListener;
import com.zoho.standin.StandInServers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J7: NetworkUtils and HTTPUtil requests against the stand-in servers over HTTPS; the IP-info lookup. */
class HttpRequestsJobTest {

    /**
     * Null until start succeeds, hence the check in stop.
     */
    private static StandInServers servers;
    private static String base;
    /**
     * A refresh-token form the token endpoint answers with an access_token; the tests below send
     * grant_type=password alone to get a 400.
     */
    private static final String TOKEN_FORM = "client_secret=s&client_id=c&grant_type=refresh_token&refresh_token=r";
    /**
     * Query that most GET calls send to /internalpreviewinfo.
     */
    private static final String INFO_QUERY = "owner=t6&resourceId=f1&serviceId=GraphicsService";

    @BeforeAll
    static void start() throws Exception {
        new GraphicsStartupListener().contextInitialized(null);
        servers = StandInServers.start();
        base = "https://127.0.0.1:" + Configuration.getString("STANDIN_HTTPS_PORT");
    }

    @AfterAll
    static void stop() {
        // Skips stopping if start failed before servers was set.
        if (servers != null) {
            servers.stop();
        }
    }

    private static String text(InputStream in) throws Exception {
        // try-with-resources on the existing variable closes the stream once read; the bytes
        // decode with the platform charset.
        try (in) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    void requestsReachTheStandIns() throws Exception {
        String info = base + "/internalpreviewinfo";
        String token = base + "/oauth/v2/token";
        // GET: through URLWrapper, plain HttpURLConnection with headers, and the ISC forms
        assertTrue(new JSONObject(NetworkUtils.executeGet(info, INFO_QUERY)).has("Preview"));
        // The URL already ends in '?' and an extra header map is passed.
        assertTrue(new JSONObject(NetworkUtils.executeGet(info + "?", INFO_QUERY, Map.of("X-Trace", "t6"))).has("Thumbnail"));
        // The ISC GET answer contains NOT_FOUND, while the other GETs get the preview data.
        assertTrue(NetworkUtils.executeISCGet(info, INFO_QUERY).contains("NOT_FOUND"));
        assertTrue(text(NetworkUtils.executeGetStream(info, INFO_QUERY, "oauth")).contains("Preview"));
        assertTrue(text(NetworkUtils.executeISCGetStream(info, INFO_QUERY, null)).contains("Preview"));
        assertEquals(200, NetworkUtils.getUrlConnection(info + "?" + INFO_QUERY, "oauth", "t6", null).getResponseCode());
        // The status comes back as the string "200", and the body as an open stream that text()
        // reads and closes.
        Map<String, Object> got = NetworkUtils.executeGetStreamWithStatus(info, INFO_QUERY, null);
        assertEquals("200", got.get("status"));
        assertTrue(text((InputStream) got.get("body")).contains("Preview"));
        // POST: a refresh token gets an access token, through URLWrapper and the ISC forms
        assertTrue(new JSONObject(NetworkUtils.executePost(token, TOKEN_FORM, "en-US")).has("access_token"));
        assertTrue(new JSONObject(NetworkUtils.executeISCPost(token, TOKEN_FORM)).has("access_token"));
        Map<String, Object> posted = NetworkUtils.executeISCPOSTStream(token, TOKEN_FORM, null);
        assertEquals("200", posted.get("status"));
        assertTrue(text((InputStream) posted.get("body")).contains("access_token"));
        // other methods and DELETE with its status
        assertTrue(NetworkUtils.executeMethod(info + "?" + INFO_QUERY, null, "en-US", "PUT", null).contains("Preview"));
        assertTrue(NetworkUtils.executeISCMethod(info + "?" + INFO_QUERY, "a=b", "en-US", "PUT", null).contains("Preview"));
        // DELETE with a JSON body, an auth type and an options object whose headers value is
        // itself a JSON string. The result uses the keys STATUS_CODE, holding an Integer, and
        // RESPONSE, unlike the lowercase keys of the stream helpers.
        Map<String, Object> deleted = NetworkUtils.executeDeleteWithStatus(info + "?" + INFO_QUERY, new JSONObject().put("id", 1), "Bearer",
                new JSONObject().put("accessToken", "t").put("userAgent", "t6").put("headers", "{\"X-Trace\":\"t6\"}"));
        assertEquals(200, deleted.get("STATUS_CODE"));
        assertTrue(((String) deleted.get("RESPONSE")).contains("Preview"));
        // HTTPUtil: query string, JSON body for POST
        Map<String, Object> sent = HTTPUtil.sendRequest(info, "POST", Map.of("owner", "t6", "resourceId", "f1", "serviceId", "GraphicsService"),
                Map.of("k", "v"), Map.of("X-Trace", "t6"));
        // HTTPUtil gives the status as an Integer, not the string the NetworkUtils stream helpers
        // return.
        assertEquals(200, sent.get("status"));
        assertFalse(HTTPUtil.isErrorResponse(sent));
        assertTrue(((String) sent.get("body")).contains("Preview"));
        // IP-info over plain HTTP
        assertEquals("LOCAL", NetworkUtils.getRegionInfo("127.0.0.1").getString("REGION"));
    }

    @Test
    void methodIsSentAsAsked() throws Exception {
        // the accounts server takes only POST: PUT or DELETE must reach it as they are, not as POST
        String token = base + "/oauth/v2/token";
        assertNull(NetworkUtils.executeMethod(token, TOKEN_FORM, "en-US", "PUT", null));
        assertNull(NetworkUtils.executeISCMethod(token, TOKEN_FORM, "en-US", "PUT", null));
        Map<String, Object> deleted = NetworkUtils.executeDeleteWithStatus(token, null, "Bearer", null);
        // The refused DELETE still returns a result map: code 405 as an Integer and the error body
        // under RESPONSE.
        assertEquals(405, deleted.get("STATUS_CODE"));
        assertTrue(((String) deleted.get("RESPONSE")).contains("method_not_allowed"));
    }

    @Test
    void errorStatusesAndOversizeImages() throws Exception {
        String token = base + "/oauth/v2/token";
        // error statuses: null from the POST helpers, the status and error body from the others
        assertNull(NetworkUtils.executePost(token, "grant_type=password", "en-US"));
        Map<String, Object> posted = NetworkUtils.executeISCPOSTStream(token, "grant_type=password", null);
        assertEquals("400", posted.get("status"));
        assertTrue(text((InputStream) posted.get("body")).contains("invalid_request"));
        // A GET to the POST-only token endpoint gives 405, here as a string.
        assertEquals("405", NetworkUtils.executeGetStreamWithStatus(token, null, null).get("status"));
        Map<String, Object> sent = HTTPUtil.sendRequest(token, "GET", null, null, null);
        assertEquals(405, sent.get("status"));
        // isErrorResponse is true for this 405 and false for the 200 earlier.
        assertTrue(HTTPUtil.isErrorResponse(sent));
        assertTrue(((String) sent.get("body")).contains("method_not_allowed"));

        // an image at a web address: refused when not an image or over MAX_ALLOWED_CONTENT_LENGTH (MB)
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 RGB PNG, small enough to pass under the normal limit.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // Stores the PNG in the DFS for owner t6 at web/pic.png, the same owner and path the
        // /image URL below asks for.
        try (OutputStream out = DFSClientPool.getDFSClient("t6", null).write("web/pic.png", true)) {
            png.writeTo(out);
        }
        String image = base + "/image?owner=t6&path=web/pic.png";
        assertArrayEquals(png.toByteArray(), NetworkUtils.executeGetBytesForImages(image));
        // The JSON from the preview-info endpoint is not an image, so the result is null.
        assertNull(NetworkUtils.executeGetBytesForImages(base + "/internalpreviewinfo?" + INFO_QUERY));
        int limit = NetworkUtils.maxAllowedContentLength;
        // A limit of zero refuses even this small image.
        NetworkUtils.maxAllowedContentLength = 0;
        try {
            assertNull(NetworkUtils.executeGetBytesForImages(image));
        } finally {
            NetworkUtils.maxAllowedContentLength = limit;
        }
    }

    @Test
    void plainServerReplies() throws Exception {
        // a plain local server: error statuses with no body, a form body, an image sent in chunks (no length)
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        AtomicReference<byte[]> received = new AtomicReference<>();
        // Port 0 lets the OS pick a free port, read back below through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/empty", ex -> {
            // The request body is drained before answering; length -1 sends the 404 with no body
            // at all.
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.createContext("/form", ex -> {
            received.set(ex.getRequestBody().readAllBytes());
            // Length 2 matches the "ok" written below.
            ex.sendResponseHeaders(200, 2);
            try (OutputStream out = ex.getResponseBody()) {
                out.write("ok".getBytes());
            }
        });
        server.createContext("/chunked", ex -> {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            // Length 0 makes HttpServer send the body chunked, with no Content-Length header.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                png.writeTo(out);
            }
        });
        server.start();
        String local = "http://127.0.0.1:" + server.getAddress().getPort();
        int limit = NetworkUtils.maxAllowedContentLength;
        try {
            Map<String, Object> deleted = NetworkUtils.executeDeleteWithStatus(local + "/empty", null, "Bearer", null);
            assertEquals(404, deleted.get("STATUS_CODE"));
            // A bodiless error gives an empty RESPONSE string, not null.
            assertEquals("", deleted.get("RESPONSE"));
            Map<String, Object> posted = NetworkUtils.executeISCPOSTStream(local + "/empty", "a=b", null);
            assertEquals("404", posted.get("status"));
            // The stream helper likewise returns an empty stream for the bodiless 404.
            assertEquals("", text((InputStream) posted.get("body")));
            // non-ASCII form values reach the server as UTF-8
            String form = "name=caf\u00e9 \u65e5\u672c";
            assertEquals("ok", NetworkUtils.executeISCPost(local + "/form", form));
            // received holds only the body of the last /form request, so it is checked right after
            // each call.
            assertArrayEquals(form.getBytes(StandardCharsets.UTF_8), received.get());
            assertEquals("200", NetworkUtils.executeISCPOSTStream(local + "/form", form, null).get("status"));
            assertArrayEquals(form.getBytes(StandardCharsets.UTF_8), received.get());
            // an image without a length is still held to MAX_ALLOWED_CONTENT_LENGTH
            assertArrayEquals(png.toByteArray(), NetworkUtils.executeGetBytesForImages(local + "/chunked"));
            NetworkUtils.maxAllowedContentLength = 0;
            assertNull(NetworkUtils.executeGetBytesForImages(local + "/chunked"));
        } finally {
            NetworkUtils.maxAllowedContentLength = limit;
            // stop(0) closes the server without waiting for open exchanges to finish.
            server.stop(0);
        }
    }
}
