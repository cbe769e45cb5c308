/*
 * Decides from configuration whether a store table is served through a cache persistence, and uses
 * that decision both to query the cached store rows and to invalidate the cache. Each public
 * method calls isStoreCacheEnabled first, and the persistence name always comes from
 * getStoreCachePersistence, so lookups and invalidation target the same cache.
 */
package com.zoho.graphics.common.store;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.zoho.conf.Configuration;
import com.zoho.graphics.common.cache.api.SASCacheAPI;
import com.zoho.graphics.common.db.api.GraphicsPersistence;
import com.zoho.graphics.common.lookup.CommonAPILookUp;
import com.zoho.graphics.common.vo.UserInfo;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StoreCacheUtil 
{
	private static Logger logger = Logger.getLogger(StoreCacheUtil.class.getName());
	
	public static boolean isStoreCacheEnabled(String storeTable) throws Exception 
	{
		boolean storeCacheEnabled = Configuration.getBoolean("STORE_CACHE_ENABLED");
		
		String tables = Configuration.getString("STORE_CACHE_TABLES");
		// False only if the global flag is off and the table is not listed. Example: flag false,
		// tables "A,B", storeTable "B" gives true. Entries are not trimmed, so "A, B" does not
		// match "B".
		if (!storeCacheEnabled && (tables == null || !Arrays.asList(tables.split(",")).contains(storeTable))) 
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null when caching is off for storeTable, so callers must handle null and read from
	 * elsewhere.
	 */
	public static DataObject getStoreDataObject(UserInfo userInfo, Long docId, Long[] resourceIds, String resTable, String colName, String storeTable) throws Exception
	{
		if(StoreCacheUtil.isStoreCacheEnabled(storeTable)) 
		{

			SelectQuery selectQuery = StoreUtil.getStoreQuery(docId, resourceIds, resTable, colName, storeTable);
			logger.log(Level.INFO, "getDataObject method call for DBSpace : {0}, Query : {1}", new Object[] { userInfo.getResourceSpace(), selectQuery.toString() });


			String persistenceName = getStoreCachePersistence(storeTable);
			Persistence persistence = GraphicsPersistence.getInstance().getPersistence(persistenceName, userInfo.getResourceSpace());
			
			DataObject cacheDataObject = persistence.get(selectQuery);
			return cacheDataObject;

		}
		return null;
	}
	
	/**
	 * Invalidates the whole cache persistence for the given resource space, not single rows; when
	 * caching is off it only logs.
	 */
	public static void invalidate(String resourceSpace, String storeTable) throws Exception
	{
		boolean isStoreCacheEnabled = isStoreCacheEnabled(storeTable);
		if(isStoreCacheEnabled)
		{
			String persistenceName = getStoreCachePersistence(storeTable);


			CommonAPILookUp commonAPILookUp = CommonAPILookUp.getInstance();
			SASCacheAPI sasCacheAPI = commonAPILookUp.getSASCacheAPI(resourceSpace);
			sasCacheAPI.invalidate(persistenceName);
		}
		else
		{
			logger.log(Level.INFO, "Store DB Cache Not Enabled. storeTable : {0}", new String[] {storeTable});
		}
	}
	
	public static String getStoreCachePersistence(String storeTable) throws Exception 
	{
		// A per-table setting wins over the shared one; for storeTable "docstore" the key read is
		// "DOCSTORE_CACHE_PERSISTENCE".
		String cachePersistence = Configuration.getString(storeTable.toUpperCase() + "_CACHE_PERSISTENCE");
		if(cachePersistence != null)
		{
			return cachePersistence;
		}
		
		return Configuration.getString("STORE_CACHE_PERSISTENCE");
	}
}
