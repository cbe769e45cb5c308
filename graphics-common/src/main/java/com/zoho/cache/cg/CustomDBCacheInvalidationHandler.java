/*
 * Makes a locally held LRU cache honour invalidations recorded in Redis. handleInvalidate stores
 * the current time as JSON under the cache key in Redis, then lets the superclass drop the entry.
 * handleGet compares that stored time with the local cache's creation time on every read. A newer
 * stored time means the cache was invalidated after this copy was built, so the entry is dropped
 * and the read misses; otherwise the read goes to the superclass.
 */
package com.zoho.cache.cg;

import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.util.RedisUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CustomDBCacheInvalidationHandler extends RedisWithDBInvalidationPolicyHandler
{
    private static Logger logger = Logger.getLogger(CustomDBCacheInvalidationHandler.class.getName());
    private static final String TIME = "TIME";

    @Override
    public Object handleGet(CacheKey cacheKey, LRUCache cache, Object key)
    {
        logger.log(Level.INFO,"handleGet. cacheKey : {0} Cache-CreatedTime : {1}",new String[]{cacheKey.getKey(),String.valueOf(cache.getCreatedTime())});
        boolean invalidateCache = false;
        String segmentData = RedisUtil.readString(cacheKey.getKey());
        JSONObject jsonObject = null;
        if(segmentData != null && !segmentData.isEmpty())
        {
            jsonObject = new JSONObject(segmentData);
            // Example: a stored TIME of 2000 against a cache created at 1500 invalidates, while a
            // cache created at 2500 is kept. Missing or empty Redis data never invalidates.
            if(jsonObject.has(TIME) && (Long)jsonObject.get(TIME) > cache.getCreatedTime())
            {
                invalidateCache = true;
            }
        }
        if(invalidateCache)
        {
            try
            {
                logger.log(Level.INFO,"DROP_INVALID_CACHE. cacheKey : {0} Cache-CreatedTime : {1} Global-InvalidationTime : {2}",new String[]{cacheKey.getKey(),String.valueOf(cache.getCreatedTime()),String.valueOf(jsonObject.get(TIME))});
                // Calls the superclass directly so no new time is written; the override below
                // would stamp a fresh Redis time.
                super.handleInvalidate(cacheKey, null);
            }
            catch(Exception e)
            {
                logger.log(Level.SEVERE,"Exception while invalidating the cache. Exception : {0}", new String[] {IOUtil.getExceptionAsString(e)});
            }
            // Returns null even when dropping failed, so the caller always sees a miss here.
            return null;
        }
        return super.handleGet(cacheKey, cache, key);
    }

    @Override
    public void handleInvalidate(CacheKey globalcachekey, CacheKey internalKey) throws Exception
    {
        long invalidateTime = System.currentTimeMillis();
        logger.log(Level.INFO,"DROP_INVALID_CACHE. cacheKey : {0} Global-InvalidationTime : {1}",new String[]{globalcachekey.getKey(),String.valueOf(invalidateTime)});
        JSONObject segmentData = new JSONObject();
        segmentData.put(TIME,invalidateTime);
        RedisUtil.writeString(globalcachekey.getKey(), segmentData.toString());
        super.handleInvalidate(globalcachekey, internalKey);
    }
}
