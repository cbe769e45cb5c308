// Stand-in for the maker's cache framework (com.zoho.cache.cg): a Jedis pool on the
// Redis host and port settings (REDIS_HOST, REDIS_PORT).
package com.zoho.cache.cg;

import com.zoho.conf.Configuration;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class RedisConnectionPoolHandler
{
    private static final JedisPool POOL = new JedisPool(Configuration.getString("REDIS_HOST", "127.0.0.1"),
            Configuration.getInteger("REDIS_PORT", 6379));

    public static Jedis getRedisConnection()
    {
        return POOL.getResource();
    }

    public static void returnRedis(Jedis jedis)
    {
        jedis.close();
    }
}
