/*
 * Checks that a loaded DataObject holds a usable store entry: the table row, the store table row
 * and a "UniqueKeys" row must all exist, and the store row must carry a BLOCK_ID.
 */
package com.zoho.graphics.common.auth;

import com.adventnet.persistence.DataObject;
import com.zoho.components.server.util.IOUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StoreCacheAuthorization{
	
	private static Logger logger = Logger.getLogger(StoreCacheAuthorization.class.getName());
	public static boolean isValid(String tableName,String storeTable,DataObject dataObject) throws Exception{
		try {
			if(dataObject == null || dataObject.isEmpty())
			{
				return false;
			}
			if(dataObject.getRow(tableName) == null || dataObject.getRow(storeTable) == null || dataObject.getRow("UniqueKeys") == null )
			{
				return false;
			}
			if(dataObject.getRow(storeTable).get("BLOCK_ID")!=null)
			{
				return true;
			}
		} catch (Exception e) {
			// Exceptions are logged and swallowed, so callers get false instead of an error.
			logger.log(Level.SEVERE,"Exception : {0}",new String[] {IOUtil.getExceptionAsString(e)});
		}
		return false;
	}
}
