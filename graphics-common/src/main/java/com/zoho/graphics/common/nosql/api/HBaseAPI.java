package com.zoho.graphics.common.nosql.api;

import java.io.InputStream;

/**
 * File content in HBase (bean "HBaseAPI", implemented by the product), keyed by space and key
 * within a module and entity (HBaseUtil).
 */
public interface HBaseAPI {

    /** @return the stored content, or null when there is none */
    InputStream read(String space, String key, String module, String entity) throws Exception;

    /** @return the number of bytes written */
    long write(String space, String key, byte[] data, String module, String entity) throws Exception;

    /** @return the number of bytes written */
    long write(String space, String key, InputStream data, String module, String entity) throws Exception;

    /**
     * Removes the content under space and key within the module; unlike read and write, it takes
     * no entity.
     */
    void delete(String space, String key, String module) throws Exception;
}
