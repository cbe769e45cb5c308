package com.zoho.graphics.common.cache.api;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;

/**
 * Query-result cache of a database space (bean "SASCacheAPI", implemented by the product):
 * the store keeps its file rows in the named cache persistence.
 */
public interface SASCacheAPI {

    /** Keeps the result of the query in the named cache persistence. */
    void put(String persistenceName, SelectQuery query, DataObject dataObject) throws Exception;

    /** Drops what the named cache persistence holds. */
    void invalidate(String persistenceName) throws Exception;
}
