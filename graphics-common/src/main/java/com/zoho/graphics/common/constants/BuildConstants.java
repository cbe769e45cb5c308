package com.zoho.graphics.common.constants;

/**
 * Where the server runs: its home folder (system property server.home) and the web context path.
 */
public class BuildConstants {

    /**
     * Null when the property is unset, and then paths built from it begin with "null".
     */
    public static final String SERVER_HOME = System.getProperty("server.home");

    // Context path of the web application, ending with "/" (NetworkUtils strips it from request URIs).
    public static final String appContextPath = "/";
}
