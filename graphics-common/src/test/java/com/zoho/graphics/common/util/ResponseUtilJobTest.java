/*
 * Drives ResponseUtil through dynamic proxies of HttpServletRequest and HttpServletResponse that
 * keep headers, attributes and the body in this instance's fields. Each response() call clears the
 * headers and body, so only what the latest call wrote is checked. Any servlet method the fakes do
 * not handle throws UnsupportedOperationException, so an unexpected call fails the test. Covered:
 * text, JSON-list and protobuf bodies, zip downloads, redirects, Content-Security-Policy nonces,
 * cache and date headers, HSTS, error headers, CORS and Content-Disposition encoding.
 */
package com.zoho.graphics.common.util;

import static java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.common.ProtoExtensionsProtos.RequiredCheck;
import com.zoho.graphics.common.server.GraphicsStartupListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J29: HTTP responses, through a small fake request and response. */
class ResponseUtilJobTest {

    /**
     * Shared by every fake this instance creates; JUnit makes a new instance per test method, so
     * nothing carries over between tests.
     */
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, Object> attributes = new HashMap<>();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    @BeforeAll
    static void start() {
        new GraphicsStartupListener().contextInitialized(null);
    }

    private HttpServletResponse response() {
        headers.clear();
        body.reset();
        ServletOutputStream out = new ServletOutputStream() {
            public void write(int b) { body.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener listener) { }
        };
        // Dispatch is by method name only, so overloads share a case; the value a setter case
        // yields is the map's previous entry, which the proxy ignores for void methods.
        return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletResponse.class },
                (proxy, method, a) -> switch (method.getName()) {
                    case "setHeader" -> headers.put((String) a[0], (String) a[1]);
                    case "getHeader" -> headers.get(a[0]);
                    case "setContentType" -> headers.put("Content-Type", (String) a[0]);
                    // Content-Length arrives as an int and is stored as text for comparison.
                    case "setContentLength" -> headers.put("Content-Length", a[0].toString());
                    case "sendRedirect" -> headers.put("Location", (String) a[0]);
                    case "getOutputStream" -> out;
                    default -> throw new UnsupportedOperationException(method.getName());
                });
    }

    private HttpServletRequest request(String referer) {
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class },
                (proxy, method, a) -> switch (method.getName()) {
                    case "getAttribute" -> attributes.get(a[0]);
                    case "setAttribute" -> attributes.put((String) a[0], a[1]);
                    // Only the referer header is answered; every other header reads as null.
                    case "getHeader" -> "referer".equalsIgnoreCase((String) a[0]) ? referer : null;
                    case "getScheme" -> "https";
                    default -> throw new UnsupportedOperationException(method.getName());
                });
    }

    @Test
    void writesBodiesZipRedirectAndSecurityPolicy() throws Exception {
        HttpServletResponse resp = response();
        // A String body is sent as application/json, and the call returns true.
        assertTrue(ResponseUtil.writeResponse(resp, "{\"ok\":true}"));
        assertEquals("application/json|{\"ok\":true}", headers.get("Content-Type") + "|" + body);
        ResponseUtil.writeResponse(response(), List.of(Map.of("id", "7")));
        // A list of maps is written as a JSON array.
        assertEquals("7", new JSONArray(body.toString()).getJSONObject(0).getString("id"));
        RequiredCheck msg = RequiredCheck.newBuilder().setName("a").build();
        assertTrue(ResponseUtil.writeResponse(response(), msg));
        // A message is written in its binary protobuf form.
        assertEquals(msg, RequiredCheck.parseFrom(body.toByteArray()));

        // resp is kept so the redirect below goes to the same fake.
        ResponseUtil.writeAsAZipFile(resp = response(), Map.of("a.txt", new ByteArrayInputStream(new byte[] {1, 2, 3})));
        // Content-Length matches the number of body bytes written.
        assertEquals("application/zip|" + body.size(), headers.get("Content-Type") + "|" + headers.get("Content-Length"));
        Map<String, InputStream> entries = IOStreamUtils.secureParseZipFile(new ByteArrayInputStream(body.toByteArray()));
        assertEquals(3, entries.get("a.txt").readAllBytes().length);
        // The target ends up stored under Location.
        ResponseUtil.redirectResponse(resp, "https://127.0.0.1:8443/next");
        assertEquals("https://127.0.0.1:8443/next", headers.get("Location"));

        // false selects the enforced header, and the nonce used in it is stored on the request as
        // CSP_NONCE.
        ResponseUtil.setContentSecurityPolicyHeader(request(null), resp = response(), false);
        String nonce = (String) attributes.get("CSP_NONCE");
        String csp = headers.get("Content-Security-Policy");
        // The same nonce must appear in both script-src and style-src.
        assertTrue(csp.startsWith("default-src 'self'; script-src 'self' 'nonce-" + nonce + "'; "), csp);
        assertTrue(csp.contains("style-src 'self' 'nonce-" + nonce + "'; ") && csp.endsWith("media-src 'self' blob:; "), csp);
        // true writes the report-only header instead, with a report-uri at its end.
        ResponseUtil.setContentSecurityPolicyHeader(request(null), resp, true);
        assertTrue(headers.get("Content-Security-Policy-Report-Only").endsWith("; report-uri /csp-report"));
    }

    @Test
    void setsCacheCorsErrorAndDateHeaders() throws Exception {
        HttpServletResponse resp = response();
        // true gives private caching with no-cache appended, and Expires lands about one hour
        // ahead.
        ResponseUtil.setCacheHeaders(resp, 3600, true);
        assertEquals("private, max-age=3600, no-transform, no-cache", headers.get("Cache-Control"));
        assertTrue(ZonedDateTime.parse(headers.get("Expires"), RFC_1123_DATE_TIME).toInstant().isAfter(Instant.now().plusSeconds(3500)));
        // The public type leaves out no-cache, and zero seconds still writes max-age=0.
        ResponseUtil.setCacheHeaders(resp, 0, ResponseUtil.CACHE_TYPE_PUBLIC);
        assertEquals("public, max-age=0, no-transform", headers.get("Cache-Control"));
        // The milliseconds are formatted as an RFC 1123 date, returned and set as Last-Modified;
        // the value has no sub-second part, so parsing gives back the same instant.
        String lastModified = ResponseUtil.setLastModifiedTime(resp, 1700000000000L);
        assertEquals(lastModified, headers.get("Last-Modified"));
        assertEquals(Instant.ofEpochMilli(1700000000000L), ZonedDateTime.parse(lastModified, RFC_1123_DATE_TIME).toInstant());

        // 63072000 seconds is two years.
        ResponseUtil.setHSTSHeaders(resp);
        // The status goes into x-http_status, and the code and description go into x-customheader
        // as JSON.
        ResponseUtil.setUDServerErrorResponseHeaders(3907, "bad file", 400, resp);
        JSONObject error = new JSONObject(headers.get("x-customheader"));
        assertEquals("max-age=63072000|400|3907|bad file", headers.get("Strict-Transport-Security") + "|" + headers.get("x-http_status")
                + "|" + error.getString("error-code") + "|" + error.getString("description"));

        // CORS: only a referer host on the allowed list gets the credentialed origin headers
        ResponseUtil.setAccesControlOriginHeaders(request("https://docs.example.com/x"), resp = response(), "show.example.com,docs.example.com");
        // The allowed origin is the referer's scheme and host without its path.
        assertEquals("https://docs.example.com|true|Origin", headers.get("Access-Control-Allow-Origin") + "|"
                + headers.get("Access-Control-Allow-Credentials") + "|" + headers.get("Vary"));
        ResponseUtil.setAccesControlOriginHeaders(request("https://evil.example.net/"), resp = response(), "docs.example.com");
        assertNull(headers.get("Access-Control-Allow-Origin"));

        String name = "résumé 1.pdf";
        // For this Chrome agent, the é bytes are percent-encoded as UTF-8 but the space is left as
        // is.
        assertEquals("inline;filename=\"r%C3%A9sum%C3%A9 1.pdf\"", ResponseUtil.getContentDisposition("Mozilla/5.0 Chrome/120.0", name));
        // The MSIE agent also gets the space encoded as %20.
        assertEquals("inline;filename=\"r%C3%A9sum%C3%A9%201.pdf\"", ResponseUtil.getContentDisposition("Mozilla/4.0 (compatible; MSIE 8.0)", name));
        // The Firefox agent gets the filename* form with a UTF-8 charset prefix.
        assertEquals("inline;filename*=UTF-8''r%C3%A9sum%C3%A9%201.pdf", ResponseUtil.getContentDisposition("Mozilla/5.0 Firefox/121.0", name));
    }
}
