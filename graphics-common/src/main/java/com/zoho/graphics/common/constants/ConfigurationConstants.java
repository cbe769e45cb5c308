package com.zoho.graphics.common.constants;

/**
 * Locations of the library's settings files under the server home.
 */
public class ConfigurationConstants {

    // Lines new=old: a setting's current name and the name it was read under before.
    public static final String PROP_NAME_LOOKUP_FILE = BuildConstants.SERVER_HOME + "/conf/graphics/propnamelookup.conf";
}
