/*
 * Checks that OAuthUtil.generateAccessToken fetches a token over HTTPS from the local servers
 * started by StandInServers and stores it in Redis under the refresh token for about an hour.
 * Later calls are then served from that key, and a failed call stores nothing.
 */
package com.zoho.graphics.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.cache.cg.RedisConnectionPoolHandler;
import com.zoho.conf.Configuration;
import com.zoho.graphics.common.server.GraphicsStartupListener;
import com.zoho.standin.StandInServers;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/** J17: an access token from the accounts stand-in, then from Redis. */
class OAuthJobTest {

    /**
     * System.nanoTime makes the key unique per run, so a token left by an earlier run cannot
     * satisfy the first call.
     */
    private static final String REFRESH = "t9refresh" + System.nanoTime();
    private static StandInServers servers;

    @BeforeAll
    static void start() throws Exception {
        new GraphicsStartupListener().contextInitialized(null);
        servers = StandInServers.start();
    }

    @AfterAll
    static void stop() throws Exception {
        servers.stop();
        // Removes the cached token so repeated runs do not leave keys behind.
        RedisUtil.delete(REFRESH);
    }

    @Test
    void tokenFromAccountsThenFromRedis() throws Exception {
        // Port 8443 is used unless STANDIN_HTTPS_PORT is configured.
        String accounts = "127.0.0.1:" + Configuration.getInteger("STANDIN_HTTPS_PORT", 8443);
        String token = OAuthUtil.generateAccessToken("client", "secret", REFRESH, accounts);
        assertTrue(token.startsWith("1000."));
        try (Jedis jedis = RedisConnectionPoolHandler.getRedisConnection()) {
            // A TTL above 3590 seconds shows the token was stored with an expiry of about one hour
            // and checked within ten seconds.
            assertTrue(jedis.ttl(REFRESH) > 3590);
        }
        // the stand-in hands out a new token per call: the same one means it came from Redis
        assertEquals(token, OAuthUtil.generateAccessToken("client", "secret", REFRESH, accounts));
    }

    @Test
    void failedTokenCallCachesNothing() {
        // Nothing is expected to listen on loopback port 1, so the token request fails before
        // anything can be cached.
        assertThrows(Exception.class, () -> OAuthUtil.generateAccessToken("client", "secret", REFRESH + "x", "127.0.0.1:1"));
        assertNull(RedisUtil.readString(REFRESH + "x"));
    }
}
