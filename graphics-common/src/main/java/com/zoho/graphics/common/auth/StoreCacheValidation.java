/*
 * Checks that a preloaded DataObject holds store metadata with a BLOCK_ID for a document or its
 * resources. The six-argument isValid first requires rows in the base table, the store table and
 * "UniqueKeys". When the two table names are equal, the single store row decides; otherwise it
 * hands off to the per-resource overload. That overload builds criteria through getCriteria, which
 * combines StoreUtil's document criteria with an equality match on columnName, and looks up rows
 * in both tables through getRow. isValidStore searches the store table alone and adds file type
 * and extension criteria. Each public method logs any exception and returns false.
 */
package com.zoho.graphics.common.auth;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.store.StoreUtil;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StoreCacheValidation{
	
	private static Logger logger = Logger.getLogger(StoreCacheValidation.class.getName());
	public static boolean isValid(Long docId, Long[] resourceIds,String tableName,String storeTable,String columnName,DataObject dataObject) throws Exception{
		try {
			if(dataObject == null || dataObject.isEmpty())
			{	logger.log(Level.FINE, "Empty DataObject");
				return false;
			}
			if(dataObject.getRow(tableName) == null || dataObject.getRow(storeTable) == null || dataObject.getRow("UniqueKeys") == null )
			{	logger.log(Level.FINE,"Invalid Store Info");
				return false;
			}
			// With equal table names, a store row that lacks a BLOCK_ID reaches the return false
			// below and never gets the per-resource check.
			if(tableName.equals(storeTable))
			{
				if(dataObject.getRow(storeTable).get("BLOCK_ID")!=null)
				{
					return true;
				}
				logger.log(Level.FINE,"Empty BLOCK_ID");
			}
			if(tableName.equals(storeTable))
			{
				return false;
			}
			return isValid(dataObject,tableName,storeTable,columnName,docId,resourceIds);
		} catch (Exception e) {
			logger.log(Level.SEVERE,"tableName : {0} storeTable : {1} docId : {2} resourceIds : {3} Exception : {4}",new String[] {tableName,storeTable,String.valueOf(docId),Arrays.toString(resourceIds),IOUtil.getExceptionAsString(e)});
		}
		return false;
	}
	public static boolean isValid(DataObject dataObject,String tableName,String storeTable,String columnName,Long docId,Long[] resourceIds){
		try 
		{
			// The first resource that has a row in both tables and a BLOCK_ID in its store row
			// gives true. An empty array gives false, and docId only narrows each lookup.
			if(resourceIds != null)
			{
				for(Long resourceId : resourceIds)
				{
					Row row = getRow(dataObject, tableName, columnName, docId, resourceId);
					Row storeRow = getRow(dataObject, storeTable, columnName, docId, resourceId);
					if(row != null && storeRow != null && storeRow.get("BLOCK_ID")!=null)
					{
						return true;
					}
				}
				return false;
			}
			// With no resource ids and no docId, getCriteria would build no criteria at all, so
			// this case is rejected first.
			if(docId == null)
			{
				return false;
			}
			Row row = getRow(dataObject, tableName, columnName, docId, null);
			Row storeRow = getRow(dataObject, storeTable, columnName, docId, null);
			if(row != null && storeRow != null && storeRow.get("BLOCK_ID")!=null)
			{
				return true;
			}
		} 
		catch (Exception e) 
		{
			logger.log(Level.SEVERE,"tableName : {0} storeTable : {1} docId : {2} resourceIds : {3} Exception : {4}",new String[] {tableName,storeTable,String.valueOf(docId),Arrays.toString(resourceIds),IOUtil.getExceptionAsString(e)});
		}
		return false;
	}
	private static Row getRow(DataObject dataObject, String tableName,String columnName, Long docId,Long resourceId) throws Exception {
		Criteria criteria = getCriteria(tableName, columnName, docId, resourceId);
		Row storeRow = dataObject.getRow(tableName,criteria);
		logger.log(Level.FINE, "storeTable : {0} criteria : {1} storeRow : {2}",new String[] {tableName,String.valueOf(criteria),String.valueOf(storeRow)});
		return storeRow;
	}
	/**
	 * Returns null when docId and resourceId are both null. Otherwise it returns the document
	 * criteria, the resource equality, or the two joined by AND. For example, docId 5 and
	 * resourceId 7 give the doc-5 criteria AND columnName = 7.
	 */
	private static Criteria getCriteria(String tableName, String columnName,Long docId, Long resourceId) throws Exception {
		Criteria criteria =null ;
		if(docId != null) {
			criteria = StoreUtil.getStoreDocCritria(docId,tableName);
		}
		if(resourceId != null) {
			// comparator 0: equality match on the resource column
			if(criteria != null) {
				criteria = criteria.and(new Criteria(Column.getColumn(tableName,columnName),resourceId,QueryConstants.EQUAL));
			} else {
				criteria = new Criteria(Column.getColumn(tableName,columnName),resourceId,QueryConstants.EQUAL);
			}
		}
		return criteria;
	}
	public static boolean isValidStore(DataObject dataObject ,String storeTable,String columnName,Long docId,Long resourceId,String fileType,String fileExtn) throws Exception{
		try
		{
			Criteria criteria = StoreUtil.getStoreDocCritria(docId,storeTable);
			Criteria storeCriteria = StoreUtil.getStoreCriteria(resourceId, fileType, fileExtn, storeTable, columnName);
			// If storeCriteria is null, only the document criteria is used; if the document
			// criteria is null, storeCriteria replaces it.
			if(storeCriteria != null)
			{
				if(criteria != null)
				{
					criteria = criteria.and(storeCriteria);
				}
				else
				{
					criteria = storeCriteria;
				}
			}
			Row storeRow = dataObject.getRow(storeTable,criteria);
			logger.log(Level.FINE, "storeTable : {0} criteria : {1} storeRow : {2}",new String[] {storeTable,String.valueOf(criteria),String.valueOf(storeRow)});
			// A matching row without a BLOCK_ID counts as invalid, the same as no row.
			if(storeRow == null || storeRow.get("BLOCK_ID")==null)
			{
				logger.log(Level.FINE,"Invalid Store Info");
				return false;
			}
			return true;
		}
		catch(Exception e)
		{	
			logger.log(Level.SEVERE,"storeTable : {0} docId : {1} resourceId : {2} Exception : {3}",new String[] {storeTable,String.valueOf(docId),String.valueOf(resourceId),IOUtil.getExceptionAsString(e)});
		}
		return false;
	}
}
