/*
 * Starts an embedded Jetty server on the loopback address, serves the web application under
 * src/main/webapp, and checks the JSON that the authorization and KMS token endpoints return. The
 * server and its port are static: start sets them once before all tests and stop shuts the server
 * down after them. Each test calls the servlets through get, which fails on any status other than
 * 200 before it parses the body. A request filter registered ahead of the servlets turns the
 * "owner" query parameter into the request attributes the servlets read, so a request with an
 * owner is answered as authorized and one without it is not.
 */
package com.zoho.graphics.common.previewengine.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J32: the four servlets answer in Jetty with the library's web.xml. */
class ServletsJobTest {

    /**
     * Shared by every test in the class; created and started in start and stopped in stop.
     */
    private static Server server;
    /**
     * The connector is given no fixed port, so the bound port is only known after the server
     * starts.
     */
    private static int port;

    /** The product's filter: it sets what the servlets read (here from the request's "owner" parameter). */
    public static class ProductAuthFilter implements Filter {
        public void init(FilterConfig config) {
        }

        /**
         * The attributes are set only when owner is present. Long.valueOf makes a non-numeric
         * owner throw NumberFormatException. For example, owner=42 gives SPACE_ID 42L, which the
         * first test expects back as the string "42" under Owner.
         */
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws java.io.IOException, javax.servlet.ServletException {
            String owner = request.getParameter("owner");
            if (owner != null) {
                request.setAttribute("CAN_READ", true);
                request.setAttribute("SPACE_ID", Long.valueOf(owner));
                request.setAttribute("IS_VALID_DOMAIN", false);
            }
            // The chain always continues, so a request without an owner still reaches its servlet,
            // just with none of the three attributes set.
            chain.doFilter(request, response);
        }

        public void destroy() {
        }
    }

    @BeforeAll
    static void start() throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        // The resource base is a relative path, so it resolves against the working directory and
        // the tests must run from the module directory.
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        // Loads classes from the parent (test) class loader first, so the web app sees the same
        // filter class and libraries as the test.
        webapp.setParentLoaderPriority(true);
        // Registered for REQUEST dispatch only, so forwards and includes inside the web app do not
        // run the filter again.
        webapp.addFilter(ProductAuthFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        server.setHandler(webapp);
        server.start();
        // Read only after start, once the connector has bound its port.
        port = connector.getLocalPort();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    private static JSONObject get(String path) throws Exception {
        // The URL uses the loopback host and the port found at startup; the body is decoded as
        // UTF-8 and must be a single JSON object.
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        assertEquals(200, con.getResponseCode());
        try (InputStream in = con.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void authorizationCallbacks() throws Exception {
        JSONObject auth = get("/zviewerauthorize?fileId=7&owner=42");
        assertEquals(true, auth.get("IsAuthorized"));
        assertEquals("42", auth.get("Owner"));
        assertEquals(false, auth.get("IsValidDomain"));
        // No owner parameter here, so the filter sets nothing and the answer carries no Owner key.
        JSONObject video = get("/video/zpublicviewerauthorize?fileId=7");
        assertEquals(false, video.get("IsAuthorized"));
        assertEquals(false, video.has("Owner"));
    }

    @Test
    void kmsTokens() throws Exception {
        assertEquals("local-kms-token", get("/kmstoken").get("kms_token"));
        // The root path and the /video path must answer the same token.
        assertEquals("local-kms-token", get("/video/kmstoken").get("kms_token"));
    }
}
