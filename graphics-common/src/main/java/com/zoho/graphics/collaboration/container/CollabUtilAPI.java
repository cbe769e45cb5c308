package com.zoho.graphics.collaboration.container;

/**
 * Collaboration container helpers (bean "CollabUtilAPI", implemented by the product).
 * The library only looks it up and calls no method on it.
 */
public interface CollabUtilAPI {
}
