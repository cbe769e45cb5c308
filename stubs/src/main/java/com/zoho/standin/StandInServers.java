// Stand-in for the outside servers the library calls, as one process on 127.0.0.1: over HTTPS (port
// STANDIN_HTTPS_PORT, with the self-signed localhost keystore STANDIN_KEYSTORE made by keytool during the
// build) the image server (ImageServer), the Preview Engine (PreviewEngine) and the accounts server
// (/oauth/v2/token); over plain HTTP (port STANDIN_IPINFO_PORT) the IP-info service (/getipinfo).
// Tests call start() and stop(); a run starts them with main.
package com.zoho.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zoho.conf.Configuration;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.logging.Logger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServers {

    private static final Logger LOGGER = Logger.getLogger(StandInServers.class.getName());
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpsServer https;
    private final HttpServer ipInfo;

    private StandInServers(HttpsServer https, HttpServer ipInfo) {
        this.https = https;
        this.ipInfo = ipInfo;
    }

    public static void main(String[] args) throws Exception {
        start();
    }

    // starts both listeners on the ports of the settings
    public static StandInServers start() throws Exception {
        int httpsPort = Configuration.getInteger("STANDIN_HTTPS_PORT", 8443);
        int ipInfoPort = Configuration.getInteger("STANDIN_IPINFO_PORT", 8089);
        char[] password = Configuration.getString("STANDIN_KEYSTORE_PASSWORD").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        Path file = Path.of(System.getProperty("server.home", ".")).resolve(Configuration.getString("STANDIN_KEYSTORE"));
        try (InputStream in = Files.newInputStream(file)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        InetAddress local = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        ImageServer images = new ImageServer();
        for (String path : new String[] {"/conversion", "/resize", "/convertAndResize", "/image"}) {
            https.createContext(path, images);
        }
        https.createContext("/internalpreviewinfo", new PreviewEngine());
        https.createContext("/oauth/v2/token", StandInServers::token);
        HttpServer ipInfo = HttpServer.create(new InetSocketAddress(local, ipInfoPort), 0);
        ipInfo.createContext("/getipinfo", StandInServers::ipInfo);
        https.start();
        ipInfo.start();
        LOGGER.info("Stand-in servers: https://127.0.0.1:" + httpsPort + ", IP-info http://127.0.0.1:" + ipInfoPort);
        return new StandInServers(https, ipInfo);
    }

    public void stop() {
        https.stop(0);
        ipInfo.stop(0);
    }

    // accounts server: a refresh token gets a new access token for an hour
    private static void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, new JSONObject().put("error", "method_not_allowed"));
        } else if (!"refresh_token".equals(form.get("grant_type")) || form.get("refresh_token") == null || form.get("client_id") == null) {
            send(exchange, 400, new JSONObject().put("error", "invalid_request"));
        } else {
            // Any refresh token and client id get a new access token here, and neither the token
            // nor a client secret is checked. A real OAuth 2.0 server refuses an unknown refresh
            // token with the error invalid_grant.
            byte[] token = new byte[20];
            RANDOM.nextBytes(token);
            send(exchange, 200, new JSONObject().put("access_token", "1000." + HexFormat.of().formatHex(token))
                    .put("token_type", "Bearer").put("expires_in", 3600));
        }
    }

    // IP-info service: what kind of address the ip is; loopback, private and link-local ones are the LOCAL
    // region, others PUBLIC (this stand-in knows no geography: country ZZ, unknown)
    private static void ipInfo(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String ip = params(exchange).getOrDefault("ip", "");
        InetAddress address;
        try {
            // only address literals: digits and dots, or an IPv6 form with a colon (no name is looked up)
            if (!ip.matches("[0-9.]+|[0-9a-fA-F:.]*:[0-9a-fA-F:.]*")) {
                throw new UnknownHostException(ip);
            }
            address = InetAddress.getByName(ip);
        } catch (UnknownHostException | IllegalArgumentException e) {
            send(exchange, 400, new JSONObject().put("error", "invalid ip " + ip));
            return;
        }
        String type = address.isLoopbackAddress() ? "LOOPBACK" : address.isSiteLocalAddress() ? "PRIVATE"
                : address.isLinkLocalAddress() ? "LINK_LOCAL" : address.isAnyLocalAddress() ? "UNSPECIFIED" : "PUBLIC";
        send(exchange, 200, new JSONObject().put("IP", address.getHostAddress()).put("IP_VERSION", ip.contains(":") ? 6 : 4)
                .put("ADDRESS_TYPE", type).put("REGION", type.equals("PUBLIC") ? "PUBLIC" : "LOCAL").put("COUNTRY_CODE", "ZZ"));
    }

    static Map<String, String> params(HttpExchange exchange) {
        return parse(exchange.getRequestURI().getRawQuery());
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    // the JSON on one line, as the IP-info client reads the first line only
    static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = (body + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
