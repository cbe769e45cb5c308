package com.zoho.graphics.collaboration;

/**
 * Document meta data (bean "DocumentsMetaAPI", implemented by the product).
 * The library only looks it up and calls no method on it.
 */
public interface DocumentsMetaAPI {
}
