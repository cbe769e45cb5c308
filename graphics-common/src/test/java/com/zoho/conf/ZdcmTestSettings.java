package com.zoho.conf;

import java.lang.reflect.Field;
import java.util.Properties;

/** Hands a ZDCM setting in for one test (the stand-in reads its file once); gives back the old value. */
public class ZdcmTestSettings {

    public static String set(String key, String value) throws Exception {
        // Reading a key first makes Configuration load its settings, so a later first load cannot
        // replace the value set below.
        Configuration.getString(key);
        Field field = Configuration.class.getDeclaredField("settings");
        field.setAccessible(true);
        Properties settings = (Properties) field.get(null);
        String old = settings.getProperty(key);
        if (value == null) {
            settings.remove(key);
        } else {
            settings.setProperty(key, value);
        }
        return old;
    }
}
