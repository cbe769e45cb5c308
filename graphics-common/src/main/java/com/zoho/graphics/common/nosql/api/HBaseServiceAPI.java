package com.zoho.graphics.common.nosql.api;

/**
 * HBase service of a database space (bean "HBaseServiceAPI", implemented by the product).
 * The library only looks it up (CommonAPILookUp.getHBaseServiceAPI) and calls no method on it.
 */
public interface HBaseServiceAPI {
}
