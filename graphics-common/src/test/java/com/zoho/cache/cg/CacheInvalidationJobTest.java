/*
 * Tests that two invalidation handlers sharing one Redis entry behave like two nodes. An
 * invalidation on one node removes only the named key from its own cache and records a TIME in
 * Redis. The other node then drops its whole cache, because that cache was created before the
 * TIME. The startup listener loads the settings before any test runs, and the Redis entry is
 * deleted after all tests.
 */
package com.zoho.cache.cg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.graphics.common.server.GraphicsStartupListener;
import com.zoho.graphics.common.util.RedisUtil;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J15: an invalidation on one node drops the older local caches of the other nodes. */
class CacheInvalidationJobTest {

    /**
     * The nano-time suffix gives each run its own Redis entry, so a value left from an earlier run
     * cannot carry a TIME that changes the first assertions.
     */
    private static final CacheKey KEY = new CacheKey("t9cache" + System.nanoTime());

    @BeforeAll
    static void start() {
        new GraphicsStartupListener().contextInitialized(null);
    }

    @AfterAll
    static void clean() throws Exception {
        RedisUtil.delete(KEY.getKey());
    }

    @Test
    void invalidationReachesOtherNodes() throws Exception {
        CustomDBCacheInvalidationHandler nodeA = new CustomDBCacheInvalidationHandler();
        CustomDBCacheInvalidationHandler nodeB = new CustomDBCacheInvalidationHandler();
        LRUCache cacheA = nodeA.getCache(KEY);
        LRUCache cacheB = nodeB.getCache(KEY);
        cacheA.put("k", "a");
        cacheA.put("j", "a2");
        cacheB.put("k", "b");
        assertEquals("b", nodeB.handleGet(KEY, cacheB, "k")); // nothing in Redis yet
        RedisUtil.writeString(KEY.getKey(), "{}");
        assertEquals("b", nodeB.handleGet(KEY, cacheB, "k")); // no TIME

        // Waits a few milliseconds so that the TIME written next is strictly later than cacheB's
        // creation time, which the greater-than assertion below needs.
        Thread.sleep(5);
        nodeA.handleInvalidate(KEY, new CacheKey("k"));
        assertTrue(new JSONObject(RedisUtil.readString(KEY.getKey())).getLong("TIME") > cacheB.getCreatedTime());
        assertNull(cacheA.get("k"));
        assertEquals("a2", cacheA.get("j"));

        assertNull(nodeB.handleGet(KEY, cacheB, "k")); // B's cache is older: dropped
        assertTrue(cacheB.isEmpty());
        // The get after the refill must return the new value, so the handler must not drop the
        // refilled cache a second time against the same TIME.
        cacheB.put("k", "b2");
        assertEquals("b2", nodeB.handleGet(KEY, cacheB, "k")); // refilled after the invalidation
    }
}
