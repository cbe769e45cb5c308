// Stand-in for the maker's security framework: an outbound URL, opened as a JDK HttpURLConnection with
// what was set on the wrapper (method, request properties, caches, input/output, connect timeout); the
// post data is written as the request body when the connection is opened. Settings made after
// openURLConnection go to the opened connection (it connects only when used).
package com.zoho.security.api.wrapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class URLWrapper {

    private final String url;
    private final Map<String, String> properties = new LinkedHashMap<>();
    private String method = "GET";
    private boolean useCaches = true;
    private boolean doInput = true;
    private boolean doOutput;
    private int connectTimeout;
    private String postData;
    private HttpURLConnection connection;

    public URLWrapper(String url) {
        this.url = url;
    }

    /** internal: the URL is one of the service's own domains (nothing differs in this stand-in). */
    public URLWrapper(String url, boolean internal) {
        this(url);
    }

    public void setRequestMethod(String method) {
        this.method = method;
    }

    public void setRequestProperty(String key, String value) {
        properties.put(key, value);
        if (connection != null) {
            connection.setRequestProperty(key, value);
        }
    }

    public void setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
        if (connection != null) {
            connection.setUseCaches(useCaches);
        }
    }

    public void setDoInput(boolean doInput) {
        this.doInput = doInput;
        if (connection != null) {
            connection.setDoInput(doInput);
        }
    }

    public void setDoOutput(boolean doOutput) {
        this.doOutput = doOutput;
        if (connection != null) {
            connection.setDoOutput(doOutput);
        }
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        if (connection != null) {
            connection.setConnectTimeout(connectTimeout);
        }
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public HttpURLConnection openURLConnection() throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        properties.forEach(connection::setRequestProperty);
        connection.setUseCaches(useCaches);
        connection.setDoInput(doInput);
        connection.setDoOutput(doOutput || postData != null);
        connection.setConnectTimeout(connectTimeout);
        if (postData != null) {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(postData.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }
}
