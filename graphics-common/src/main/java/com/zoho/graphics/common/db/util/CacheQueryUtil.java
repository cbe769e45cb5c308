/*
 * Runs reads and writes against the cache persistence bean that GraphicsPersistence resolves for a
 * database space, and turns the returned DataObject rows into maps, collections or single values,
 * mostly through QueryUtil. Most lookups return null rather than an empty result when the
 * DataObject is empty, so callers must null-check. Most methods log their table, criteria or query
 * before touching the persistence. One delete overload uses the main persistence instead, and one
 * getRow overload uses the cache persistence looked up without a space.
 */
package com.zoho.graphics.common.db.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.graphics.common.db.api.GraphicsPersistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CacheQueryUtil {

	private static Logger logger = Logger.getLogger(CacheQueryUtil.class.getName());

	/**
	 * Reads the rows matching criteria and converts only the first row of tableName into a map.
	 * The criteria must be non-null, because its toString is called for the log line before any
	 * lookup.
	 */
	public static Map<String, Object> getRowAsMap(String tableName, Criteria criteria, String dbSpace) throws Exception {
		
		logger.log(Level.INFO, "GetRow method call for DBSpace : {0} , TableName : {1}, Criteria : {2} ",
				new String[] { dbSpace, tableName, criteria.toString() });
		// The bean is looked up again on every call; the class keeps no persistence reference
		// between calls.
		Persistence persistence = GraphicsPersistence.getInstance().getCachePersistence(dbSpace);
		DataObject data = persistence.get(tableName, criteria);
		logger.log(Level.INFO, "Cache Info : {0}", new String[] { String.valueOf(data) });
		// An empty DataObject means no row matched, and null is returned rather than an empty map.
		if (data.isEmpty()) {
			return null;
		}
		else {
			// When several rows match, only the first is converted and the rest are ignored.
			return QueryUtil.getRowAsMap(data.getFirstRow(tableName));
		}
	}
	
	/**
	 * Passes data to the cache persistence's add and returns the DataObject that call gives back.
	 */
	public static DataObject add(DataObject data, String dbSpace) throws Exception {
		
		logger.log(Level.INFO, "addDataObject method call for DBSpace : {0} , data : {1} ", new Object[] { dbSpace, data.toString() });
		Persistence persistence = GraphicsPersistence.getInstance().getCachePersistence(dbSpace);
		return persistence.add(data);
	} 

	/**
	 * Builds an UpdateQuery that sets the given column values on the rows matching cri, then
	 * returns the persistence's int result.
	 */
	public static int update(String tableName, Criteria cri, Map<String, Object> values, String dbSpace) throws Exception {
		
		UpdateQuery query = QueryUtil.getUpdateQuery(tableName, cri, values);
		logger.log(Level.INFO, "Update call for DBSpace : {0} , Query : {1}, Values : {2} ",
				new Object[] { dbSpace, query.toString(), values });
		
		Persistence persistence = GraphicsPersistence.getInstance().getCachePersistence(dbSpace);
		
		return persistence.update(query);
	}
	
	/**
	 * Does the same as the Map overload but logs at FINE. Java picks this overload whenever the
	 * argument's static type is LinkedHashMap, so the declared variable type decides the log
	 * level.
	 */
	public static int update(String tableName, Criteria cri, LinkedHashMap<String, Object> values, String dbSpace) throws Exception {
		
		UpdateQuery query = QueryUtil.getUpdateQuery(tableName, cri, values);
		logger.log(Level.FINE, "Update call from LinkedHashMap, DBSpace : {0} , Query : {1}, Values : {2} ",
				new Object[] { dbSpace, query.toString(), values });
		
		Persistence persistence = GraphicsPersistence.getInstance().getCachePersistence(dbSpace);
		
		return persistence.update(query);
	}
	
	/**
	 * Deletes the given row through the cache persistence of ownerSpace and writes no log line.
	 */
	public static void delete(String ownerSpace,Row row) throws Exception {

		Persistence persistence = GraphicsPersistence.getInstance().getCachePersistence(ownerSpace);
		persistence.delete(row);
	}
	
	// Runs the delete through the main persistence, not the cache persistence
	public static int delete(String dbspace, DeleteQuery deleteQuery) throws Exception{
		
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbspace);

		return persistence.delete(deleteQuery);
	}

	/**
	 * Collects the named column from every matching row of tableName through QueryUtil. When
	 * nothing matches, the result is null, not an empty collection.
	 */
	public static Collection getColumnValues(String tableName, Criteria cri, String columnName, String dbSpace) throws Exception {
		logger.log(Level.INFO, "GetColumnValues method call for DBSpace : {0}, TableName : {1}, Criteria : {2}",
				new String[] { dbSpace, tableName, cri.toString() });
		Persistence persistence = GraphicsPersistence.getInstance().getCachePersistence(dbSpace);
		DataObject data = persistence.get(tableName, cri);
		if (data.isEmpty()) {
			return null;
		}
		return QueryUtil.getColumnValues(data.getRows(tableName), columnName);
	}
	
	/**
	 * Unlike the other reads, this returns the DataObject unchanged, so no match yields an empty
	 * DataObject rather than null.
	 */
	public static DataObject getDataObject(SelectQuery query, String dbSpace) throws Exception {
		logger.log(Level.INFO, "getDataObject method call for DBSpace : {0} , Query : {1} ",
				new Object[] { dbSpace, query.toString() });
		Persistence persistence = GraphicsPersistence.getInstance().getCachePersistence(dbSpace);
		DataObject data = persistence.get(query);
		return data;
	}
	
	/**
	 * Writes the changes held in data back through the cache persistence and returns nothing.
	 */
	public static void updateDataObject(DataObject data, String dbSpace) throws Exception {
		
		logger.log(Level.INFO, "updateDataObject method call for DBSpace : {0} , data : {1} ", new Object[] { dbSpace, data.toString() });
		Persistence persistence = GraphicsPersistence.getInstance().getCachePersistence(dbSpace);
		persistence.update(data);
	}
	
	/**
	 * Follows the same steps as the dbSpace overload below, but on the cache persistence looked up
	 * without a space.
	 */
	public static Row getRow(String tableName, Criteria cri) throws Exception {
		
		logger.log(Level.INFO, "GetRow method called, TableName : {0}, Criteria : {1} ",
				new String[] { tableName, cri.toString() });
		Persistence persistence = GraphicsPersistence.getInstance().getCachePersistence();
		DataObject data = persistence.get(tableName, cri);
		if (data.isEmpty()) {
			return null;
		}
		// Only the first matching row is returned.
		return data.getFirstRow(tableName); 

	}
	
	public static Row getRow(String tableName, Criteria cri ,String dbSpace) throws Exception {
		
		logger.log(Level.INFO, "GetRow method call for DBSpace : {0} , TableName : {1}, Criteria : {2} ",
				new String[] { dbSpace, tableName, cri.toString() });
		Persistence persistence = GraphicsPersistence.getInstance().getCachePersistence(dbSpace);
		DataObject data = persistence.get(tableName, cri);
		if (data.isEmpty()) {
			return null;
		}
		return data.getFirstRow(tableName); 

	}
	
	/**
	 * Converts every row of tableName, not just the first, into a collection of maps.
	 */
	public static Collection<?> getRowsAsListOfMaps(String tableName, Criteria cri,String dbSpace) throws Exception {
		
		logger.log(Level.INFO, "getRowsAsListOfMaps method call for DBSpace : {0} , TableName : {1}, Criteria : {2} ",
				new String[] { dbSpace, tableName, cri.toString() });
		Persistence persistence = GraphicsPersistence.getInstance().getCachePersistence(dbSpace);
		DataObject data = persistence.get(tableName, cri);
		logger.log(Level.INFO, "Cache Info : {0}", new String[] { String.valueOf(data) });
		if (data.isEmpty()) {
			return null;
		}
		return QueryUtil.getRowsAsListOfMaps(data.getRows(tableName));
	}
	
	/**
	 * Returns one column from the first matching row, so null can mean either no row or a null
	 * value in that column. cri is logged through String.valueOf, so the log step itself tolerates
	 * a null cri.
	 */
	public static Object getValue(String tableName, Criteria cri, String columnName,String dbSpace) throws Exception {
		
		logger.log(Level.INFO, "getValue method call for DBSpace : {0} , TableName : {1}, Criteria : {2} ",
				new String[] { dbSpace, tableName, String.valueOf(cri) });
		Persistence persistence = GraphicsPersistence.getInstance().getCachePersistence(dbSpace);
		DataObject data = persistence.get(tableName, cri);
		if (data.isEmpty()) {
			return null;
		}
		Row rw = data.getFirstRow(tableName);
		return rw.get(columnName);
	}
	
	public static Map<String, Object> getColumnValues(String tableName, Criteria cri, String[] columnNameArr,String dbSpace) throws Exception {
		
		logger.log(Level.INFO, "getColumnValues method call for DBSpace : {0} , TableName : {1}, Criteria : {2} , ColumnName : {3} ",
				new String[] { dbSpace, tableName, String.valueOf(cri), Arrays.toString(columnNameArr) });
		Persistence persistence = GraphicsPersistence.getInstance().getCachePersistence(dbSpace);
		// Adds one select column per name in columnNameArr, in array order, then returns only the
		// first matching row as a map.
		SelectQuery selectQuery = new SelectQueryImpl(new Table(tableName));
		selectQuery.setCriteria(cri);
		for (int iter = 0; iter < columnNameArr.length; iter++) {
			selectQuery.addSelectColumn(Column.getColumn(tableName, columnNameArr[iter]));
		}
		DataObject data = persistence.get(selectQuery);
		logger.log(Level.INFO, "Cache Info : {0}", new String[] { String.valueOf(data) });
		if (data.isEmpty()) {
			return null;
		}
		Row row = data.getFirstRow(tableName);
		return (QueryUtil.getRowAsMap(row));	
	}
	
	/**
	 * Hands all matching rows and columnName to QueryUtil and returns its map, or null when no row
	 * matches.
	 */
	public static Map<Object, Collection<?>> getRowsAsMapOfListOfMaps(String tableName, Criteria cri, String columnName,String dbSpace) throws Exception {
		
		logger.log(Level.INFO, "getRowsAsMapOfListOfMaps method call for DBSpace : {0} , TableName : {1}, Criteria : {2} ",
				new String[] { dbSpace, tableName, cri.toString() });
		Persistence persistence = GraphicsPersistence.getInstance().getCachePersistence(dbSpace);
		DataObject data = persistence.get(tableName, cri);
		logger.log(Level.INFO, "Cache Info : {0}", new String[] { String.valueOf(data) });
		if (data.isEmpty()) {
			return null;
		}
		
		return QueryUtil.getRowsAsMapOfListOfMaps(data.getRows(tableName),columnName);
	}
	
	/**
	 * Runs a caller-built query; tableName chooses which table's first row is read from the
	 * result.
	 */
	public static Row getRow(SelectQuery query, String tableName, String dbSpace) throws Exception {
		
		logger.log(Level.INFO, "GetRow method call for DBSpace : {0} , TableName : {1}, Query : {2} ",
				new String[] { dbSpace, tableName, query.toString() });
		Persistence persistence = GraphicsPersistence.getInstance().getCachePersistence(dbSpace);
		DataObject data = persistence.get(query);
		return data.isEmpty() ? null : data.getFirstRow(tableName);
	}
	
	public static Collection getColumnValues(SelectQuery query, String tableName, String columnName, String dbSpace) throws Exception {
		
		logger.log(Level.INFO, "GetColumnValues method call for DBSpace : {0} , TableName : {1}, ColumnName : {2}, Query : {3} ",
				new String[] { dbSpace, tableName, columnName, query.toString() });
		Persistence persistence = GraphicsPersistence.getInstance().getCachePersistence(dbSpace);
		DataObject data = persistence.get(query);
		if (data.isEmpty()) {
			return null;
		}
		// Uses this class's own iterator overload rather than QueryUtil's, so rows whose column is
		// null are skipped.
		return getColumnValues(data.getRows(tableName), columnName);
	} 
	
	/**
	 * Walks the rows in iterator order, casting each element to Row, so a non-Row element throws
	 * ClassCastException. It keeps each non-null value of columnName; values 5, null and 7 give
	 * [5, 7]. When there are no rows, the result is an empty list, not null.
	 */
	public static Collection getColumnValues(Iterator iterator, String columnName) throws Exception {
		Collection list = new ArrayList();
		while (iterator.hasNext()) {
			Row row = (Row) iterator.next();
			Object value = row.get(columnName);
			if(value == null){
				continue;
			}
			list.add(value);
		}
		return list;
	}
}
