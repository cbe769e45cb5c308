/*
 * Wraps pooled Jedis connections in static helpers that store and read strings, lists and counters
 * in Redis, and scan or delete keys. Every method borrows a connection from
 * RedisConnectionPoolHandler and returns it in a finally block, so one is never held between
 * calls. Clipboard data travels in numbered chunks: writeToRedis stores each chunk under reqId_n,
 * and readFromRedis later joins chunks 1 to length-1, deletes them, and appends the last chunk it
 * is handed. Most writes renew the shared expiry, and some methods log and swallow failures while
 * others rethrow, as noted on each.
 */
package com.zoho.graphics.common.util;

import com.zoho.cache.cg.RedisConnectionPoolHandler;
import com.zoho.components.server.util.IOUtil;
import com.zoho.conf.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.params.ScanParams;
import redis.clients.jedis.resps.ScanResult;

public class RedisUtil	{
	
	public static Logger logger = Logger.getLogger(RedisUtil.class.getName());
	
	/**
	 * Expiry in seconds applied by most writes. 21600 is replaced in the static block by whatever
	 * Configuration.getInteger returns for REDIS_KEY_EXPIRY, with 21600 passed as its second
	 * argument.
	 */
	private static int redisKeyExpiryTime 			= 21600;

	static
	{
		redisKeyExpiryTime = Configuration.getInteger("REDIS_KEY_EXPIRY", redisKeyExpiryTime);
	}
	
	/**
	 * Writes a clipboard data chunk to redis cache under the key reqId_reqNum
	 * @throws Exception
	 */
	public static void writeToRedis(String reqId , int reqNum , String clipData) throws Exception
	{

		// The key must match the reqId_i form that readFromRedis rebuilds, so request 3 of "abc"
		// is stored as "abc_3".
		String id = reqId+"_"+reqNum;

		// A null chunk is skipped without touching Redis, so readFromRedis later finds nothing for
		// that key and just appends nothing.
		if(clipData != null)
		{
			Jedis jedis = null;
			try
			{
				jedis = RedisConnectionPoolHandler.getRedisConnection();
				jedis.set(id.getBytes(), clipData.getBytes());
				// Expiry is set after the write, so a failure between the two calls can leave the
				// key without a timeout.
				jedis.expire(id, redisKeyExpiryTime);
			}
			catch(Exception e)
			{
				logger.log(Level.INFO," Error while caching content {0} to redis cache {1}",new String[] {id,IOUtil.getExceptionAsString(e)});
				// Unlike writeString, the failure reaches the caller, so a lost chunk does not go
				// unnoticed.
				throw e;
			}
			finally
			{
				if(jedis != null)
				{
					RedisConnectionPoolHandler.returnRedis(jedis);
				}
	
			}
		}
	}

	/**
	 * Reads the clipboard data chunks written to redis cache and removes them
	 * @param length - no of items written to redis
	 * @param clipData - data appended after the chunks read from redis
	 * @throws Exception
	 */
	public static String readFromRedis(String reqId , int length,String clipData) throws Exception
	{

		StringBuilder data = new StringBuilder("");

		// Starts at 1 and stops before length because the last piece arrives as clipData, not from
		// Redis. For example, length 3 reads abc_1 and abc_2 and then appends clipData; length 1
		// or less reads nothing.
		for(int i=1; i < length; i++)
		{
			String req  = reqId+"_"+i;
			// readString logs failures and returns null, so a missing chunk is skipped rather than
			// aborting the join.
			String redisData = readString(req);
			if(redisData != null)
			{
				data.append(redisData);
			}

			//Remove from  redis
			delete(req);
		}

		// Only warns when chunks were expected and none were found; the result then holds just
		// clipData.
		if(length > 1 && data.length() == 0)
		{
			logger.log(Level.INFO,"Written redis data is not found for the reqId : {0}, Length : {1}",new String[] {reqId,String.valueOf(length)});
		}

		// StringBuilder.append turns a null clipData into the text "null".
		data.append(clipData);

		return data.toString();
	}

	public static void writeString(String id, String content) {

		// A null id or content is a silent no-op; Redis failures are only logged, so callers
		// cannot tell a write failed.
		if (id != null && content != null) {

			Jedis jedis = null;

			try {
				jedis = RedisConnectionPoolHandler.getRedisConnection();
				jedis.set(id.getBytes(), content.getBytes());
				// Expiry is renewed on every write, so rewriting a key restarts its timeout.
				jedis.expire(id, redisKeyExpiryTime);
			} catch (Exception e) {
				logger.log(Level.INFO, " Error while caching content {0} to redis cache {1}",
						new String[] { id, IOUtil.getExceptionAsString(e) });
			} finally {
				if (jedis != null) {
					RedisConnectionPoolHandler.returnRedis(jedis);
				}

			}

			logger.log(Level.INFO, "Write content from RedisCacheStore key {0}", id);

		}
	}
	
	public static void pushToList(String id, String... contents)
	{
		if(id != null && contents != null)
		{
			Jedis jedis = null;
			try
			{
				jedis = RedisConnectionPoolHandler.getRedisConnection();
				// LPUSH puts each value at the head, so pushing "a","b" reads back from getList as
				// b, a.
				jedis.lpush(id, contents);
				// Each push renews the expiry of the whole list, not of single items.
				jedis.expire(id, redisKeyExpiryTime);
			}
			catch(Exception e)
			{
				logger.log(Level.INFO," Error while writing list content {0} to redis cache {1}",new String[] {id,IOUtil.getExceptionAsString(e)});
			}
			finally
			{
				if(jedis != null)
				{
					RedisConnectionPoolHandler.returnRedis(jedis);
				}

			}

		}
	}
	
	public static List<String> getList(String id)
	{
		// In LRANGE, 0 to -1 means the whole list.
		return getList(id, 0, -1);
	}
	
	public static List<String> getList(String id, int startIndex, int endIndex)
	{
		if(id != null)
		{
			Jedis jedis = null;
			try
			{
				jedis = RedisConnectionPoolHandler.getRedisConnection();
				// The finally block still returns the connection after this return.
				return jedis.lrange(id, startIndex, endIndex);
			}
			catch(Exception e)
			{
				logger.log(Level.INFO," Error while reading list content {0} from redis cache {1}",new String[] {id,IOUtil.getExceptionAsString(e)});
			}
			finally
			{
				if(jedis != null)
				{
					RedisConnectionPoolHandler.returnRedis(jedis);
				}
			}
		}
		// A null id or a failed read both give an empty list, never null.
		return new ArrayList<>();
	}
	
	public static void writeString(String id, String content, int expiryTime) throws Exception {

		if (id != null && content != null) {

			Jedis jedis = null;

			try {
				jedis = RedisConnectionPoolHandler.getRedisConnection();
				jedis.set(id.getBytes(), content.getBytes());
				// Same as writeString but with the caller's expiry in seconds instead of the
				// configured one. Failures are logged, not rethrown, despite the throws clause.
				jedis.expire(id, expiryTime);
			} catch (Exception e) {
				logger.log(Level.INFO, " Error while caching content {0} to redis cache {1}",
						new String[] { id, IOUtil.getExceptionAsString(e) });
			} finally {
				if (jedis != null) {
					RedisConnectionPoolHandler.returnRedis(jedis);
				}

			}

			logger.log(Level.INFO, "Write content from RedisCacheStore key {0}", id);

		}
	}
	
	public static void writeStringWithoutExpires(String id, String content) throws Exception
	{

		if(id != null && content != null)
		{

			Jedis jedis = null;

			try
			{
				jedis = RedisConnectionPoolHandler.getRedisConnection();
				// No expire call follows, so the key stays until something deletes it.
				jedis.set(id.getBytes(), content.getBytes());
			}
			catch(Exception e)

			{
				logger.log(Level.SEVERE," Error while caching content {0} to redis cache {1}",new String[] {id,IOUtil.getExceptionAsString(e)});
				// Wraps the cause so callers see the failure, unlike writeString.
				throw new Exception("Exception While writing to redis",e);
			}
			finally
			{
				if(jedis != null)
				{
					RedisConnectionPoolHandler.returnRedis(jedis);
				}
			}

			logger.log(Level.INFO,"Write content from RedisCacheStore key {0}",id);

		}
	}

	public static String readString(String id) {

		byte[] b = null;

		Jedis jedis = null;

		try {

			// Fetch the content from redis cache
			jedis = RedisConnectionPoolHandler.getRedisConnection();
			// Bytes use the platform default charset, matching the getBytes calls in the writers.
			// A null id throws here, is caught and logged, and the method returns null.
			b = jedis.get(id.getBytes());

		} catch (Exception e) {
			logger.log(Level.INFO, " Error while reading content {0} from redis cache {1}",
					new String[] { id, IOUtil.getExceptionAsString(e) });
		} finally {
			if (jedis != null) {
				RedisConnectionPoolHandler.returnRedis(jedis);
			}
		}

		// Null means the key is missing, expired, or the read failed; callers cannot tell these
		// apart.
		if (b == null) {
			logger.log(Level.INFO, "Reading content from RedisCacheStore content null and key : {0}", id);

			return null;
		}

		String s = new String(b);

		logger.log(Level.INFO, "Read content from RedisCacheStore key {0}", id);

		return s;

	}

	public static void delete(String id) throws Exception
	{
		Jedis jedis = null;

		try
		{
			jedis = RedisConnectionPoolHandler.getRedisConnection();

			// Failures, including a null id, are logged and swallowed, so the throws clause never
			// fires from this body.
			jedis.del(id.getBytes());

		}
		catch(Exception e)
		{
			logger.log(Level.INFO,"Error while removing content {0} from redis cache {1}",new String[] {String.valueOf(id),IOUtil.getExceptionAsString(e)});
		}
		finally
		{
			if(jedis != null)
			{
				RedisConnectionPoolHandler.returnRedis(jedis);
			}

		}

	}
	
	@Deprecated
	public static void bulkDelete(String keyPattern) throws Exception
	{
		Jedis jedis = null;

		try
		{
			jedis = RedisConnectionPoolHandler.getRedisConnection();

			// KEYS fetches every matching key in one call before deleting them one at a time; an
			// error midway leaves the rest in place.
			Set<String> keys = jedis.keys(keyPattern);
			
			for (String key : keys) jedis.del(key);

		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE,"Error while removing content {0} from redis cache {1}",new String[] {String.valueOf(keyPattern),IOUtil.getExceptionAsString(e)});
		}
		finally
		{
			if(jedis != null)
			{
				RedisConnectionPoolHandler.returnRedis(jedis);
			}

		}
	}
	
	public static void bulkDelete(Set<String> keys) throws Exception
	{
		Jedis jedis = null;

		try
		{
			jedis = RedisConnectionPoolHandler.getRedisConnection();
			
			// Deletes one key per round trip; a null set throws inside the try and is only logged.
			for (String key : keys) jedis.del(key);

		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE,"Error while removing content {0} from redis cache {1}",new String[] {keys.toString(),IOUtil.getExceptionAsString(e)});
		}
		finally
		{
			if(jedis != null)
			{
				RedisConnectionPoolHandler.returnRedis(jedis);
			}

		}
	}

	@Deprecated
	public static void deleteDocument(String ownerId, Long docId) throws Exception {
		Jedis jedis = null;
		try {
			jedis = RedisConnectionPoolHandler.getRedisConnection();

			// Glob pattern rather than a regex: owner "7" and doc 12 give "7_12*".
			String regex = ownerId + "_" + docId + "*";
			Set<String> keysSet = jedis.keys(regex);
			String[] keys = keysSet.toArray(new String[0]);

			int keysLen = keys.length;
			logger.log(Level.INFO, "RedisCacheStore before remove keys {0}", new String[] { "" + keysLen });

			if (keysLen > 0) {
				// One DEL for all keys; the reply counts only keys that existed, so it can be
				// lower than keysLen.
				Long removedKeysLen = jedis.del(keys);
				logger.log(Level.INFO, "{0}:{1} delta - RedisCacheStore before remove keys{2}, removed Length {3}",
						new String[] { ownerId, docId.toString(), String.valueOf(keysLen),
								String.valueOf(removedKeysLen) });
			}

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Unable to remove vo from Jedis for docId {0} , exception {1}",
					new String[] { String.valueOf(docId), IOUtil.getExceptionAsString(e) });
		} finally {
			if (jedis != null) {
				RedisConnectionPoolHandler.returnRedis(jedis);
			}
		}
	}
	
	public static void deleteDocument(Set<String> keysSet) throws Exception {
		Jedis jedis = null;
		try {
			jedis = RedisConnectionPoolHandler.getRedisConnection();
			String[] keys = keysSet.toArray(new String[0]);

			int keysLen = keys.length;
			logger.log(Level.INFO, "RedisCacheStore before remove keys {0}", String.valueOf(keysLen));

			// Skips DEL for an empty set, since Redis rejects DEL with no keys.
			if (keysLen > 0) {
				Long removedKeysLen = jedis.del(keys);
				logger.log(Level.INFO, "{0} delta - RedisCacheStore before remove keys{1}, removed Length {2}",
						new String[] { keysSet.toString(), String.valueOf(keysLen),
								String.valueOf(removedKeysLen) });
			}

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Unable to remove vo from Jedis for docId {0} , exception {1}",
					new String[] { keysSet.toString(), IOUtil.getExceptionAsString(e) });
		} finally {
			if (jedis != null) {
				RedisConnectionPoolHandler.returnRedis(jedis);
			}
		}
	}
	
	/**
	 * Increments the value of the given key in redis and sets the configured expiry time on the key
	 */
	public static Long increment(String key)
	{
		Jedis jedis = null;
		Long value = 0L;
		try {
			jedis = RedisConnectionPoolHandler.getRedisConnection();
			// INCR treats a missing key as 0, so the first call returns 1.
			value = jedis.incr(key.getBytes());
			// Renewing expiry on each increment keeps an active counter alive.
			jedis.expire(key.getBytes(), redisKeyExpiryTime);
			logger.log(Level.INFO,"Key : {0}, Value : {1}",new String[] {key,String.valueOf(value)});
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE,"Exception while incrementing the key : {0} Exception : {1}",new String[] {key,IOUtil.getExceptionAsString(e) });
		}
		finally
		{
			if(jedis != null)
			{
				RedisConnectionPoolHandler.returnRedis(jedis);
			}

		}
		
		// Returns 0 when Redis fails, a value INCR itself never returns.
		return value;
	}
	
	/**
	 * Scan redis cache based on the pattern and count given
	 * @return List<String>
	 * @throws Exception
	 */
	public static List<String> scan(String pattern, int count) throws Exception
	{
		Jedis jedis = null;
		try 
		{
            jedis = RedisConnectionPoolHandler.getRedisConnection();
            List<String> keysResult = new ArrayList<String>();
            
            // SCAN starts at cursor "0" and is done when the server hands "0" back.
            String cursor = "0";
            
            do
            {
            	// count is only a hint for how many keys each round trip examines; a round may
            	// return none even when matches remain.
            	ScanParams scanParams = new ScanParams().match(pattern).count(count);
            	ScanResult<String> scanResult = jedis.scan(cursor, scanParams);
            	
            	cursor = scanResult.getCursor();
            	
            	// SCAN may report a key more than once, so the list can hold duplicates.
            	keysResult.addAll(scanResult.getResult());
            	
            } while(!cursor.equals("0"));
            
            return keysResult;
        } 
        catch (Exception e)
		{
			throw e;
        }
		finally 
		{
            if (jedis != null) 
            {
            	RedisConnectionPoolHandler.returnRedis(jedis);
            }
        }
	}
	
	/**
	 * To delete given keys
	 * @throws Exception
	 */
	public static long deleteKeys(String [] keys) throws Exception
	{
		Jedis jedis = null;
		try 
		{
            jedis = RedisConnectionPoolHandler.getRedisConnection();
            // Returns how many of the given keys existed and were removed.
            return jedis.del(keys);
        } 
        catch (Exception e)
		{
			throw e;
        }
		finally 
		{
            if (jedis != null) 
            {
            	RedisConnectionPoolHandler.returnRedis(jedis);
            }
        }
	}
	
	public static String getInfo() throws Exception
	{
		Jedis jedis = null;
		try 
		{
            jedis = RedisConnectionPoolHandler.getRedisConnection();
            return jedis.info();
        } 
        catch (Exception e)
		{
			throw e;
        }
		finally 
		{
            if (jedis != null) 
            {
            	RedisConnectionPoolHandler.returnRedis(jedis);
            }
        }
	}
	
	public static List<String> getConfig(String pattern) throws Exception
	{
		Jedis jedis = null;
		try 
		{
            jedis = RedisConnectionPoolHandler.getRedisConnection();
            // Returns the raw CONFIG GET reply for the pattern.
            return jedis.configGet(pattern);
        } 
        catch (Exception e)
		{
			throw e;
        }
		finally 
		{
            if (jedis != null) 
            {
            	RedisConnectionPoolHandler.returnRedis(jedis);
            }
        }
	}

	public static Long objectIdletime(String key) throws Exception
	{
		Jedis jedis = null;
		try 
		{
            jedis = RedisConnectionPoolHandler.getRedisConnection();
            // Seconds since the key was last accessed, per Redis OBJECT IDLETIME.
            return jedis.objectIdletime(key);
        } 
        catch (Exception e)
		{
			throw e;
        }
		finally 
		{
            if (jedis != null) 
            {
            	RedisConnectionPoolHandler.returnRedis(jedis);
            }
        }
	}

}
