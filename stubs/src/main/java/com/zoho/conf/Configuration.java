// Stand-in for the maker's ZDCM configuration client: settings read once, on first use, from
// ${server.home}/conf/zdcm/zdcm.properties (key=value lines).
package com.zoho.conf;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Configuration {

    private static final Logger LOGGER = Logger.getLogger(Configuration.class.getName());
    private static Properties settings;

    private static synchronized Properties settings() {
        if (settings == null) {
            Properties props = new Properties();
            Path file = Path.of(System.getProperty("server.home", "."), "conf", "zdcm", "zdcm.properties");
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                props.load(reader);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Could not read the settings file {0}: {1}", new Object[] { file, e });
            }
            settings = props;
        }
        return settings;
    }

    public static String getString(String key) {
        return settings().getProperty(key);
    }

    public static String getString(String key, String defaultValue) {
        return settings().getProperty(key, defaultValue);
    }

    public static boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public static boolean getBoolean(String key, String defaultValue) {
        return Boolean.parseBoolean(getString(key, defaultValue));
    }

    public static int getInteger(String key, int defaultValue) {
        String value = getString(key);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }
}
