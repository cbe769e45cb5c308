/*
 * Tests the RedisUtil helpers against the Redis server reached through the shared connection pool.
 * Every key starts with the per-run prefix P, so runs do not share keys. The ttl helper and the
 * cleanup open their own pooled connections to see what RedisUtil wrote. dropNextConnection kills
 * a pooled connection on the server side to force a write failure.
 */
package com.zoho.graphics.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.cache.cg.RedisConnectionPoolHandler;
import com.zoho.graphics.common.server.GraphicsStartupListener;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.params.ClientKillParams;

/** J14: the Redis helpers, on keys unique to this run (all start with P). */
class RedisUtilJobTest {

    private static final String P = "t9redis" + System.nanoTime();

    @BeforeAll
    static void start() {
        new GraphicsStartupListener().contextInitialized(null);
    }

    @AfterAll
    static void clean() {
        try (Jedis jedis = RedisConnectionPoolHandler.getRedisConnection()) {
            // The pattern P* matches every key these tests create, and each match is deleted.
            jedis.keys(P + "*").forEach(jedis::del);
        }
    }

    private static long ttl(String key) {
        try (Jedis jedis = RedisConnectionPoolHandler.getRedisConnection()) {
            // Redis returns -1 for a key without expiry and -2 for a missing key.
            return jedis.ttl(key);
        }
    }

    /** Closes, on the server side, the connection the pool hands out next. */
    private static void dropNextConnection() {
        long id;
        try (Jedis jedis = RedisConnectionPoolHandler.getRedisConnection()) {
            // Closing hands this connection back to the pool, which is why it is the one expected
            // to be borrowed next.
            id = jedis.clientId();
        }
        // A separate direct connection sends CLIENT KILL by id, so the pooled connection is dead
        // when it is reused.
        try (Jedis other = new Jedis("127.0.0.1", 6379)) {
            other.clientKill(new ClientKillParams().id(String.valueOf(id)));
        }
    }

    @Test
    void stringsWithAndWithoutExpiry() throws Exception {
        RedisUtil.writeString(P + "a", "hello");
        assertEquals("hello", RedisUtil.readString(P + "a"));
        assertTrue(ttl(P + "a") > 21590); // REDIS_KEY_EXPIRY=21600
        RedisUtil.writeString(P + "b", "x", 60);
        // The given 60-second expiry replaces the default; the lower bound allows for elapsed
        // time.
        assertTrue(ttl(P + "b") > 50 && ttl(P + "b") <= 60);
        RedisUtil.writeStringWithoutExpires(P + "c", "y");
        // -1 means the key exists with no expiry.
        assertEquals(-1, ttl(P + "c"));
        assertNull(RedisUtil.readString(P + "missing"));
    }

    @Test
    void clipboardChunksAreJoinedAndRemoved() throws Exception {
        RedisUtil.writeToRedis(P + "clip", 1, "ab");
        RedisUtil.writeToRedis(P + "clip", 2, "cd");
        // Chunks 1 and 2 are joined in order and the part passed as the last argument is appended:
        // "ab" + "cd" + "EF".
        assertEquals("abcdEF", RedisUtil.readFromRedis(P + "clip", 3, "EF"));
        // Chunks live under key_index, and reading them deletes them.
        assertNull(RedisUtil.readString(P + "clip_1"));
        // With the chunks gone, only the passed final part remains.
        assertEquals("EF", RedisUtil.readFromRedis(P + "clip", 3, "EF"));
    }

    @Test
    void clipboardChunkWriteFailureIsThrown() {
        dropNextConnection();
        // The write fails on the killed connection, and the error reaches the caller instead of
        // being swallowed.
        assertThrows(Exception.class, () -> RedisUtil.writeToRedis(P + "lost", 1, "ab"));
    }

    @Test
    void listsAndCounters() {
        RedisUtil.pushToList(P + "list", "a", "b");
        RedisUtil.pushToList(P + "list", "c");
        // Each push goes to the head, so the last value pushed comes first.
        assertEquals(List.of("c", "b", "a"), RedisUtil.getList(P + "list"));
        // The range 0..1 is inclusive and gives two items.
        assertEquals(List.of("c", "b"), RedisUtil.getList(P + "list", 0, 1));
        assertTrue(ttl(P + "list") > 21590);
        // A missing counter starts at 1 and, like the list, gets the default expiry.
        assertEquals(1L, RedisUtil.increment(P + "n"));
        assertEquals(2L, RedisUtil.increment(P + "n"));
        assertTrue(ttl(P + "n") > 21590);
    }

    @Test
    void scanAndDelete() throws Exception {
        for (int i = 0; i < 5; i++) {
            RedisUtil.writeString(P + "s" + i, "v");
        }
        // A count of 2 still returns all five keys; the count only sizes each step, and the order
        // is not fixed.
        assertEquals(Set.of(P + "s0", P + "s1", P + "s2", P + "s3", P + "s4"), new TreeSet<>(RedisUtil.scan(P + "s*", 2)));
        // deleteKeys returns the number of keys removed.
        assertEquals(2, RedisUtil.deleteKeys(new String[] {P + "s0", P + "s1"}));
        RedisUtil.delete(P + "s2");
        RedisUtil.bulkDelete(Set.of(P + "s3"));
        // bulkDelete also accepts a pattern string.
        RedisUtil.bulkDelete(P + "s4*");
        assertEquals(List.of(), RedisUtil.scan(P + "s*", 100));

        RedisUtil.writeString(P + "_7_acs", "v");
        RedisUtil.writeString(P + "_7_clip", "v");
        RedisUtil.writeString(P + "_8_acs", "v");
        // Only keys of document 7 under the prefix are removed, so document 8 keeps its key.
        RedisUtil.deleteDocument(P, 7L);
        assertEquals(List.of(P + "_8_acs"), RedisUtil.scan(P + "_*", 100));
        RedisUtil.deleteDocument(Set.of(P + "_8_acs"));
        assertNull(RedisUtil.readString(P + "_8_acs"));
    }
}
