// Stand-in for the maker's server utilities: the messages of a module for a locale, read from the
// classpath property files i18n/<module>[_<lang>[_<COUNTRY>]].properties (UTF-8), the most specific
// file winning. getModuleProperties gives module -> (key -> message); reload=true rereads the files.
package com.zoho.components.server.util;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public class I18NUtil {

    public static ConcurrentHashMap<String, ConcurrentHashMap<String, String>> getModuleProperties(Locale locale,
            String module, boolean reload) {
        if (reload) {
            ResourceBundle.clearCache();
        }
        ResourceBundle bundle = ResourceBundle.getBundle("i18n." + module, locale,
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
        ConcurrentHashMap<String, String> messages = new ConcurrentHashMap<>();
        for (String key : bundle.keySet()) {
            messages.put(key, bundle.getString(key));
        }
        ConcurrentHashMap<String, ConcurrentHashMap<String, String>> modules = new ConcurrentHashMap<>();
        modules.put(module, messages);
        return modules;
    }

    /** The message for the key in any of the modules, or null. */
    public static String getString(Map<String, ConcurrentHashMap<String, String>> modules, String key) {
        for (Map<String, String> messages : modules.values()) {
            if (messages.containsKey(key)) {
                return messages.get(key);
            }
        }
        return null;
    }
}
