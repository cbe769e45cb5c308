// Stand-in for the maker's cache framework (com.zoho.cache.cg): the cache handler of one node,
// holding that node's local LRU caches by cache key.
package com.zoho.cache.cg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RedisWithDBInvalidationPolicyHandler
{
    private static final int CACHE_SIZE = 1000;
    private final Map<String, LRUCache> caches = new ConcurrentHashMap<>();

    public LRUCache getCache(CacheKey cacheKey)
    {
        return caches.computeIfAbsent(cacheKey.getKey(), k -> new LRUCache(CACHE_SIZE));
    }

    public Object handleGet(CacheKey cacheKey, LRUCache cache, Object key)
    {
        return cache.get(key);
    }

    /** Drops the internal key from the local cache, or empties the whole cache when it is null. */
    public void handleInvalidate(CacheKey cacheKey, CacheKey internalKey) throws Exception
    {
        LRUCache cache = caches.get(cacheKey.getKey());
        if(cache == null)
        {
            return;
        }
        if(internalKey == null)
        {
            cache.clear();
        }
        else
        {
            cache.remove(internalKey.getKey());
        }
    }
}
