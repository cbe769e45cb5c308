package com.zoho.graphics.common.nosql.util;

import com.zoho.graphics.common.util.ConfigurationUtil;

/**
 * Module and entity under which the product keeps its files in HBase (settings HBaseModuleName, HBaseEntityName).
 */
public class HBaseUtil {

    /**
     * Looked up from configuration on every call rather than cached here.
     */
    public static String getModuleName() {
        return ConfigurationUtil.getProperty("HBaseModuleName");
    }

    public static String getEntityName() {
        return ConfigurationUtil.getProperty("HBaseEntityName");
    }
}
