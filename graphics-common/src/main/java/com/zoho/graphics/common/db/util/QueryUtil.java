/*
 * Wraps the per-dbspace Persistence objects from GraphicsPersistence in static helpers that read,
 * count, update, add and delete rows, and that turn result Rows into plain maps, lists and nested
 * maps. Many readers fetch a DataObject for the given dbspace and pass its rows through
 * getRowAsMap. That method drops null columns, adds FORMATTED_ entries for the listed date and
 * time columns, HTML-escapes strings, rounds doubles and looks up enum display names for integers.
 * Parent–child helpers pair each primary row with the secondary rows matching its primary-key
 * values, then either merge them into the parent map or nest them under a key the caller supplies.
 * Sorted variants collect maps in a TreeSet ordered by DefaultComparator and page them through
 * getSubSet, which takes a 1-based start index.
 */
package com.zoho.graphics.common.db.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.db.api.GraphicsPersistence;
import com.zoho.graphics.common.util.ConfigurationUtil;
import com.zoho.graphics.common.util.EncodingUtil;
import com.zoho.graphics.common.util.GraphicsCommonUtil;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every member is static, and the class keeps no state beyond the shared logger, the two
 * column-name arrays and the query-type constants.
 */
public class QueryUtil
{
	public static Logger logger = Logger.getLogger(QueryUtil.class.getName());

	/**
	 * Matched case-insensitively by isDateColumn; getRowAsMap gives each listed column that holds
	 * a value other than -1 an extra FORMATTED_ entry with a calendar date.
	 */
	public static String[] dateColumns = new String[] { "SHARED_DATE", "CREATED_DATE", "SHARE_DATE", "UPLOADED_DATE" };
	/**
	 * Membership, not the column name, decides the formatting: COMMENTED_DATE is listed here, so
	 * it gets elapsed-time text rather than a calendar date.
	 */
	public static String[] timeColumns = new String[] { "LAST_MODIFIED_TIME", "DELETE_TIME", "DEL_TIME", "TAGGED_TIME", "LAST_ACCESSED_TIME",
	       "ADDED_TIME", "RATED_TIME", "VERSION_TIME", "ENTRY_TIME", "LAST_STATUS_TIME" ,"COMMENTED_DATE"};

	/**
	 * Runs the query in the given dbspace and reads one column from the first tableName row. A
	 * null result can mean either that no row matched or that the column itself is null.
	 */
	public static Object getValue(SelectQuery query, String tableName, String columnName, String dbSpace) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		DataObject data = persistence.get(query);
		if (data.isEmpty())
		{
			return null;
		}
		Row rw = data.getFirstRow(tableName);
		return rw.get(columnName);
	}

	/**
	 * Same lookup as the query overload, but it fetches tableName rows by criteria. An empty
	 * DataObject gives null.
	 */
	public static Object getValue(String tableName, Criteria cri, String columnName, String dbSpace) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		DataObject data = persistence.get(tableName, cri);
		if (data.isEmpty())
		{
			return null;
		}
		Row rw = data.getFirstRow(tableName);
		return rw.get(columnName);
	}

	/**
	 * Reads from a DataObject that is already loaded, with no database call. A null or empty
	 * DataObject, or one with no row for the table, yields null.
	 */
	public static Object getValue(DataObject dataObject, String tableName, String columnName) throws Exception
	{
		if (dataObject != null && !dataObject.isEmpty())
		{
			Row row = dataObject.getRow(tableName);
			if (row != null)
			{
				return row.get(columnName);
			}
		}
		return null;
	}

	/**
	 * Indexes the matching rows by their columnName value and keeps the whole Row as the map
	 * value. When two rows share a value, the later row in iteration order replaces the earlier
	 * one. When nothing matches, the result is null, not an empty map.
	 */
	public static Map<Object, Object> getValues(String tableName, Criteria cri, String columnName, String dbSpace) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		DataObject data = persistence.get(tableName, cri);
		Collection list = new ArrayList();
		Map map = new HashMap();
		if (data.isEmpty())
		{
			return null;
		}
		Iterator itr = data.getRows(tableName);
		while (itr.hasNext())
		{
			Row rw = (Row) itr.next();
			map.put(rw.get(columnName), rw);
		}
		return map;
	}

	/**
	 * Returns null when the query finds nothing; otherwise it returns the non-null columnName
	 * values across all tableName rows, collected by the iterator overload.
	 */
	public static Collection getColumnValues(SelectQuery query, String tableName, String columnName, String dbSpace) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		DataObject data = persistence.get(query);
		if (data.isEmpty())
		{
			return null;
		}
		return getColumnValues(data.getRows(tableName), columnName);
	}

	/**
	 * Builds a query that selects only the listed columns of tableName and converts the first
	 * matching row with getRowAsMap. The result therefore gets the same escaping, rounding and
	 * FORMATTED_ entries as the other maps here. Returns null when nothing matches.
	 */
	public static Map<String,Object> getColumnValues(String tableName,Criteria cri,String [] columnNameArr,String dbSpace) throws Exception
	{
		logger.log(Level.INFO,"getColumnValues method call for DBSpace : {0} , TableName : {1}, Criteria : {2} , ColumnName : {3} ",new String[]{dbSpace,tableName,String.valueOf(cri),columnNameArr.toString()});

		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		SelectQuery selectQuery=new SelectQueryImpl(new Table(tableName));
		selectQuery.setCriteria(cri);
		for(int iter=0; iter < columnNameArr.length;iter++)
		{
			selectQuery.addSelectColumn(Column.getColumn(tableName,columnNameArr[iter]));
		}
		
		DataObject data = persistence.get(selectQuery);
		logger.log(Level.INFO,"Data Info : {0}",new String[]{String.valueOf(data)});
		
		if (data.isEmpty())
		{
			return null;
		}
		Row row = data.getFirstRow(tableName);
		return getRowAsMap(row);
	}
	
	/**
	 * Criteria-based twin of the query overload: null on no data, otherwise the non-null values of
	 * columnName from every matching row.
	 */
	public static Collection getColumnValues(String tableName, Criteria cri, String columnName, String dbSpace) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		DataObject data = persistence.get(tableName, cri);
		if (data.isEmpty())
		{
			return null;
		}
		return getColumnValues(data.getRows(tableName), columnName);
	}


	/**
	 * Collects columnName from each remaining row in iteration order, skipping nulls but keeping
	 * duplicates. An exhausted iterator gives an empty list.
	 */
	public static Collection getColumnValues(Iterator iter, String columnName) throws Exception
	{
		Collection list = new ArrayList();
		while (iter.hasNext())
		{
			Row rw = (Row) iter.next();
			Object value = rw.get(columnName);
			if (value == null)
			{
				continue;
			}
			list.add(value);
		}
		return list;
	}

	/**
	 * For every primaryTable row, selects the secondaryTable rows in the same DataObject that
	 * match that row's primary-key values, then appends their non-null columnName values. The
	 * result is one flat list across all parents.
	 */
	public static Collection getColumnValues(String primaryTable, String secondaryTable, DataObject data, String columnName) throws Exception
	{

		Collection list = new ArrayList();
		Iterator iter = data.getRows(primaryTable);
		while (iter.hasNext())
		{
			Row rw = (Row) iter.next();
			List primaryKeysList = rw.getPKColumns();
			Iterator sIter = data.getRows(secondaryTable, getPKCriteria(rw, primaryKeysList));
			Collection tmpList = getColumnValues(sIter, columnName);
			list.addAll(tmpList);
		}
		return list;
	}

	/**
	 * Wraps the single dbspace in a one-element array for updateDB, then unboxes that dbspace's
	 * affected-row count from the returned map.
	 */
	public static int update(String tableName, Criteria cri, Map<String, Object> values, String dbSpace) throws Exception
	{
		String dbSpaces[] = new String[] { dbSpace };
		Map map = update(tableName, cri, values, dbSpaces);
		return (Integer) map.get(dbSpace);
	}

	/**
	 * Replaces the query's criteria only when cri is non-null. With null, whatever criteria the
	 * query already carries stay in force.
	 */
	public static void update(UpdateQuery query, Criteria cri, String dbSpace) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		if (cri != null)
		{
			query.setCriteria(cri);
		}
		persistence.update(query);
	}

	/**
	 * Persists the changes recorded in the DataObject and returns what Persistence.update returns.
	 */
	public static DataObject update(DataObject dataObject, String dbSpace) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		return persistence.update(dataObject);
	}

	/**
	 * Builds the UpdateQuery once and applies the same object to every dbspace in the array.
	 */
	private static Map update(String tableName, Criteria cri, Map<String, Object> values, String[] dbSpaces) throws Exception
	{
		UpdateQuery query = getUpdateQuery(tableName, cri, values);
		return updateDB(query, dbSpaces);
	}

	/**
	 * Each map entry becomes one column=value assignment, set in the map's own iteration order. An
	 * empty map adds no update columns, and the criteria are set even when null.
	 */
	public static UpdateQuery getUpdateQuery(String tableName, Criteria cri, Map<String, Object> values) throws Exception
	{
		UpdateQuery query = new UpdateQueryImpl(tableName);
		query.setCriteria(cri);
		Set<String> keySet = values.keySet();
		Iterator<String> keys = keySet.iterator();
		while (keys.hasNext())
		{
			String key = keys.next();
			query.setUpdateColumn(key, values.get(key));
		}
		return query;
	}

	/**
	 * Java selects this overload at compile time when the argument's static type is LinkedHashMap,
	 * so update columns are then set in insertion order.
	 */
	public static UpdateQuery getUpdateQuery(String tableName, Criteria cri, LinkedHashMap<String, Object> values) throws Exception
	{
		UpdateQuery query = new UpdateQueryImpl(tableName);
		query.setCriteria(cri);
		Set<String> keySet = values.keySet();
		Iterator<String> keys = keySet.iterator();
		while (keys.hasNext())
		{
			String key = keys.next();
			query.setUpdateColumn(key, values.get(key));
		}
		return query;
	}

	/**
	 * Runs the same query against each dbspace in turn and records the affected-row count under
	 * the dbspace name. An exception in one dbspace stops the loop, and the earlier dbspaces stay
	 * updated.
	 */
	private static Map updateDB(UpdateQuery query, String[] dbSpaces) throws Exception
	{
		Map map = new HashMap();
		for (String dbSpace : dbSpaces)
		{
			Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
			int noOfRowsUpdated = persistence.update(query);
			map.put(dbSpace, noOfRowsUpdated);
		}
		return map;
	}

	/**
	 * Returns the first tableName row of the query result, or null when the DataObject is empty.
	 */
	public static Row getRow(SelectQuery query, String tableName, String dbSpace) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		DataObject data = persistence.get(query);
		if (data.isEmpty())
		{
			return null;
		}
		return data.getFirstRow(tableName);
	}

	/**
	 * Criteria-based fetch from the named dbspace; null when nothing matches, otherwise the first
	 * tableName row.
	 */
	public static Row getRow(String tableName, Criteria cri, String dbSpace) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		DataObject data = persistence.get(tableName, cri);
		if (data.isEmpty())
		{
			return null;
		}
		return data.getFirstRow(tableName);
	}

	/**
	 * Same as the dbspace overload, but it reads through GraphicsPersistence's no-argument
	 * getPersistence instead of a named dbspace.
	 */
	public static Row getRow(String tableName, Criteria cri) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence();
		DataObject data = persistence.get(tableName, cri);
		if (data.isEmpty())
		{
			return null;
		}
		return data.getFirstRow(tableName);
	}

	/**
	 * Returns null for a null primary row. Otherwise it selects the secondary rows by the primary
	 * row's key values and passes them to the three-argument merge. That merge uses needListOfMaps
	 * false, so a single child row is folded into the parent map.
	 */
	public static Map<String, Object> getRowAsMap(Row primaryRow, String secondaryTable, DataObject data, String key) throws Exception
	{
		if (primaryRow == null)
		{
			return null;
		}

		List primaryKeysList = primaryRow.getPKColumns();
		Iterator sIter = data.getRows(secondaryTable, getPKCriteria(primaryRow, primaryKeysList));
		return getRowAsMap(primaryRow, sIter, key);
	}

	public static Map<String, Object> getRowAsMap(String primaryTable, String secondaryTable, DataObject data, String key) throws Exception
	{

		// getFirstRow may give null here when there is no primaryTable row; the overload below
		// then returns null.
		Row rw = data.getFirstRow(primaryTable);
		return getRowAsMap(rw, secondaryTable, data, key);
	}

	public static Map<String, Object> getRowAsMap(String tableName, Criteria cri, String dbSpace) throws Exception
	{

		Row rw = getRow(tableName, cri, dbSpace);
		// Fetches with getRow, so an empty result passes null through and the method returns null.
		return getRowAsMap(rw);
	}

	
	/**
	 * Copies each non-null column into a map created by getMap, then post-processes it by column
	 * name and type. Date and time columns gain FORMATTED_ entries, strings are HTML-escaped,
	 * doubles are rounded to one decimal, and integers may gain a _NAME entry. Null columns are
	 * left out, so a caller cannot tell a null column from a missing one. A row with no columns
	 * gives an empty map, not null.
	 */
	public static Map<String, Object> getRowAsMap(Row rw) throws Exception
	{
		if (rw == null)
		{
			return null;
		}
		// The map class can be configured per table; getMap falls back to HashMap.
		Map<String, Object> map = getMap(rw.getTableName());
		List cols = rw.getColumns();
		if (cols != null && cols.size() > 0)
		{
			Iterator iter = cols.iterator();
			while (iter.hasNext())
			{
				String columnName = (String) iter.next();

				Object value = rw.get(columnName);

				// Skipping nulls keeps every later type check and cast free of null values.
				if (value == null)
				{
					continue;
				}

				map.put(columnName, value);

				// The name check runs before any type check, so a listed column must hold a Long,
				// or the cast below throws ClassCastException. The value -1 counts as no date, and
				// such a column keeps only its raw value.
				if (isDateColumn(columnName))
				{
					Long tmp = (Long) value;
					if (tmp.longValue() != -1L)
					{
						// Pattern EEE MM/dd/yy in an English UK locale, so day names come out in
						// English.
						map.put("FORMATTED_" + columnName, EncodingUtil.getFormattedDateColumn((Long) value, "EEE MM/dd/yy", new Locale("en", "UK")));
					}
				}

				else if (isTimeColumn(columnName))
				{

					Long tmp = (Long) value;

					if (tmp.longValue() != -1L)
					{
						// Elapsed-time text is computed by EncodingUtil from the stored Long; the
						// raw value stays under the plain column name.
						map.put("FORMATTED_" + columnName, EncodingUtil.calculateTimeElapsed(tmp));
					}
				}

				else if(value instanceof String) {

					String tmp = (String)value;

					String htmlEscapedString = EncodingUtil.escapeHTMLContent(tmp);

					// The escaped text replaces the original only when the two differ ignoring
					// case. A string with no characters to escape is stored unchanged.
					if(!htmlEscapedString.equalsIgnoreCase(tmp)) {
						map.put(columnName, htmlEscapedString);
					}

				}
				else if (value instanceof Double) {
					// BigDecimal.valueOf works from the double's shortest decimal string, so
					// HALF_UP rounds the printed digits. For example, 2.45 becomes 2.5 and 3.14159
					// becomes 3.1.
					BigDecimal tmp = BigDecimal.valueOf((double)value).setScale(1, RoundingMode.HALF_UP);
					value = tmp.doubleValue();
					map.put(columnName, value);
				}
				else if (value instanceof Integer)	{

					// Resolves a display name through an optional enum class named after the table and column
					String tableName = rw.getTableName();
					// Columns whose name contains SAVED_VERSION or COUNT are kept as plain numbers
					// and get no enum lookup.
					if(!columnName.contains("SAVED_VERSION")  && !columnName.contains("COUNT") ){

					    String col = GraphicsCommonUtil.capitalizeTheFirstLetter(columnName,"_");

					    // The class name is the raw table name, followed by the column name as
					    // capitalizeTheFirstLetter rewrites it with "_" as separator, followed by
					    // Enum.
					    String enumClassName=tableName+col+"Enum";

					    int intValue =( int ) value;

					    try{

						    String className="com.zoho.graphikos.enums."+enumClassName;

						    // Class.forName throws when no such class exists rather than returning
						    // null. That failure, a missing getNameForIntValue(int) method, or an
						    // exception inside that method all land in the catch. The catch logs
						    // at FINE only and leaves the map without a _NAME entry.
						    Class<?> aClass = Class.forName(className);

						    if (aClass != null) {

							  Method methodOfNameForIntValue = aClass.getMethod("getNameForIntValue", int.class);

							  // Invoking with a null target works only for a static method; the
							  // returned display name is stored under the column name plus _NAME.
							  String nameForIntValue = (String)methodOfNameForIntValue.invoke(null,intValue);

							  map.put(columnName+"_NAME" , nameForIntValue);

						    }
					    }
					    catch(Exception e){
						    logger.log(Level.FINE,"IMPORTANT : Enum Class Not Defined :: {0} ",new String[]{enumClassName});
					    }
				    }			
				   }				
				
				
				
				else if (value instanceof Integer)		{
					String tableName = rw.getTableName();
					if(!columnName.contains("SAVED_VERSION") && !columnName.contains("COUNT") ){

						String col = GraphicsCommonUtil.capitalizeTheFirstLetter(columnName,"_");

						String enumClassName=tableName+col+"Enum";

						int intValue =( int ) value;

						try{

							String className="com.zoho.graphikos.enums."+enumClassName;

							Class<?> aClass = Class.forName(className);
						       
						        if (aClass != null) {
						        	Method methodOfNameForIntValue = aClass.getMethod("getNameForIntValue", int.class);
						            String nameForIntValue = (String)methodOfNameForIntValue.invoke(null,intValue);
									map.put(columnName+"_NAME" , nameForIntValue);
						        }
					       }
					       catch(Exception e){
					       		logger.log(Level.FINE,"IMPORTANT : Enum Class Not Defined :: {0} ",new String[]{enumClassName});
					       }
				    }			
				   }
			}
			return map;
		}

		return map;
	}

	/**
	 * Unlike most loaders here, an empty result yields an empty list rather than null.
	 */
	public static Collection<?> getRowsAsListOfMaps(String tableName, Criteria cri, String dbSpace) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		DataObject data = persistence.get(tableName, cri);
		if (data.isEmpty())
		{
			return new ArrayList();
		}
		return getRowsAsListOfMaps(data.getRows(tableName));
	}

	/**
	 * Query-based twin of the criteria overload; it also returns an empty list, not null, when
	 * nothing matches.
	 */
	public static Collection<?> getRowsAsListOfMaps(SelectQuery selectQuery, String tableName, String dbSpace) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		DataObject data = persistence.get(selectQuery);
		if (data.isEmpty())
		{
			return new ArrayList();
		}
		return getRowsAsListOfMaps(data.getRows(tableName));
	}

	/**
	 * Returns null on an empty result. Otherwise it builds a TreeSet keyed on distinctColumn, in
	 * which rows the comparator ranks equal are kept only once.
	 */
	public static Collection getRowsAsDistinctListOfMaps(String tableName, Criteria cri, String dbSpace, String distinctColumn) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		DataObject data = persistence.get(tableName, cri);
		if (data.isEmpty())
		{
			return null;
		}
		return getRowsAsDistinctListOfMaps(data.getRows(tableName), distinctColumn);
	}

	/**
	 * Converts every tableName row of an already loaded DataObject; no database call is made.
	 */
	public static Collection<?> getRowsAsListOfMaps(String tableName, DataObject data) throws Exception
	{
		Iterator iter = data.getRows(tableName);
		return getRowsAsListOfMaps(iter);
	}

	/**
	 * Each row goes through getRowAsMap, so every element carries the same formatting. An
	 * exhausted iterator returns the empty list at once.
	 */
	public static Collection<?> getRowsAsListOfMaps(Iterator iter) throws Exception
	{
		Collection<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (!iter.hasNext())
		{
			return list;
		}
		while (iter.hasNext())
		{
			Row rw = (Row) iter.next();
			Map map = getRowAsMap(rw);
			list.add(map);
		}
		return list;
	}

	public static Collection<?> getRowsAsDistinctListOfMaps(Iterator iter, String distinctColumn) throws Exception
	{
		// Passes ascending false and allowDuplicates false; DefaultComparator's treatment of equal
		// distinctColumn values decides which rows the TreeSet keeps.
		return getRowsAsSortedListOfMaps(iter, distinctColumn, false, false);
	}

	public static Map<String, Object> getRowAsMap(Row rw, Iterator iter, String key, String distinctColumn, boolean needListOfMaps) throws Exception
	{
		// Fixes allowDuplicates to false for the child sort before delegating to the six-argument
		// merge.
		return getRowAsMap(rw, iter, key, distinctColumn, false, needListOfMaps);
	}

	public static Map<String, Object> getRowAsMap(Row rw, Iterator iter, String key) throws Exception
	{
		// With no secondary sort column and needListOfMaps false, children stay in iteration
		// order, and a lone child is merged into the parent.
		return getRowAsMap(rw, iter, key, null, false);
	}

	public static Map<String, Object> getRowAsMap(Row rw, Iterator iter, String key, boolean needListOfMaps) throws Exception
	{
		// Keeps children unsorted; only the choice between merging and nesting is left to the
		// caller.
		return getRowAsMap(rw, iter, key, null, needListOfMaps);
	}

	public static boolean isDateColumn(String columnName)
	{
		// Case-insensitive membership test against dateColumns.
		return contains(dateColumns, columnName);
	}

	public static boolean isTimeColumn(String columnName)
	{
		// Case-insensitive membership test against timeColumns.
		return contains(timeColumns, columnName);
	}

	/**
	 * Linear scan. A null str matches nothing, because equalsIgnoreCase(null) returns false.
	 */
	private static boolean contains(String[] strArr, String str)
	{
		for (String s : strArr)
		{
			if (s.equalsIgnoreCase(str))
			{
				return true;
			}
		}
		return false;
	}

	public static Collection<?> getRowsAsListOfMaps(String primaryTable, String secondaryTable, DataObject data, String key) throws Exception
	{
		// Defaults needListOfMaps to true, so each parent carries its children as a list under key
		// whenever it has at least one.
		return getRowsAsListOfMaps(primaryTable, secondaryTable, data, key, true);
	}

	public static Collection<?> getRowsAsListOfMaps(String primaryTable, String secondaryTable, DataObject data, String key, boolean needListOfMaps)
	throws Exception
	{
		Iterator iter = data.getRows(primaryTable);
		// Walks every primaryTable row in the DataObject and lets the iterator overload pair each
		// one with its children.
		return getRowsAsListOfMaps(secondaryTable, iter, data, key, needListOfMaps);
	}

	/**
	 * Builds one map per primary row in iteration order. Children are selected by that row's
	 * primary-key values and either merged into the map or nested under key.
	 */
	public static Collection<?> getRowsAsListOfMaps(String secondaryTable, Iterator iter, DataObject data, String key, boolean needListOfMaps)
	throws Exception
	{
		Collection<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		while (iter.hasNext())
		{
			Row rw = (Row) iter.next();

			List primaryKeysList = rw.getPKColumns();

			Iterator sIter = data.getRows(secondaryTable, getPKCriteria(rw, primaryKeysList));

			Map<String, Object> map = getRowAsMap(rw, sIter, key, needListOfMaps);

			list.add(map);
		}
		return list;
	}

	public static Collection<?> getRowsAsSortedListOfMaps(String primaryTable, String secondaryTable, DataObject data, String key, int fromIndex,
	       int noOfRowsToShow, String sortColumnName, boolean ascending) throws Exception
	{
		// Delegates with no secondary sort column, so child rows keep their DataObject order.
		return getRowsAsSortedListOfMaps(primaryTable, secondaryTable, data, key, fromIndex, noOfRowsToShow, sortColumnName, ascending, null);
	}

	/**
	 * Sorts parent maps by sortColumnName and sorts each parent's children in descending order by
	 * secondarySortColName when one is given. Children always go into a list under key when
	 * present, because needListOfMaps is passed as true. The sorted parents are then paged with
	 * getSubSet.
	 */
	public static Collection<?> getRowsAsSortedListOfMaps(String primaryTable, String secondaryTable, DataObject data, String key, int fromIndex,
	       int noOfRowsToShow, String sortColumnName, boolean ascending, String secondarySortColName) throws Exception
	{
		// A TreeSet discards any map that its comparator ranks equal to one already present, so
		// ties on sortColumnName can shrink the result.
		TreeSet<Map<String, Object>> set = new TreeSet<Map<String, Object>>(new DefaultComparator(sortColumnName, ascending));
		Iterator iter = data.getRows(primaryTable);
		while (iter.hasNext())
		{
			Row rw = (Row) iter.next();
			List primaryKeysList = rw.getPKColumns();
			Iterator sIter = data.getRows(secondaryTable, getPKCriteria(rw, primaryKeysList));
			Map<String, Object> map = getRowAsMap(rw, sIter, key, secondarySortColName, true);
			set.add(map);
		}
		return getSubSet(set, fromIndex, noOfRowsToShow);
	}

	/**
	 * Returns null on an empty result; otherwise it returns the rows keyed by the processed value
	 * of columnName.
	 */
	public static Map<?, Map<String, Object>> getRowsAsMapOfMap(String tableName, Criteria cri, String columnName, String dbSpace) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		DataObject data = persistence.get(tableName, cri);
		if (data.isEmpty())
		{
			return null;
		}
		return getRowsAsMapOfMap(data.getRows(tableName), columnName);
	}

	/**
	 * The key is read from the processed map, so for String or Double columns it is the escaped or
	 * rounded value. Rows with a null key are skipped. A later row with the same key replaces the
	 * earlier map, but the key keeps its first position in the LinkedHashMap.
	 */
	public static Map<Object, Map<String, Object>> getRowsAsMapOfMap(Iterator iter, String columnName) throws Exception
	{
		Map<Object, Map<String, Object>> mapOfMap = new LinkedHashMap<Object, Map<String, Object>>();
		if (!iter.hasNext())
		{
			return mapOfMap;
		}
		while (iter.hasNext())
		{
			Row rw = (Row) iter.next();
			Map map = getRowAsMap(rw);
			Object value = map.get(columnName);
			if (value == null)
			{
				continue;
			}
			mapOfMap.put(value, map);
		}
		return mapOfMap;
	}

	/**
	 * Returns null when nothing matches; otherwise it returns a two-level index of the processed
	 * row maps, first by parentMapKeyName and then by childMapKeyName.
	 */
	public static Map<Object, Map<Object, Map<Object, Object>>> getRowAsMapOfMapMaps(String tableName, Criteria cri, String parentMapKeyName, String childMapKeyName, String dbSpace) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		DataObject data = persistence.get(tableName, cri);
		if (data.isEmpty())
		{
			return null;
		}
		return getRowAsMapOfMapMaps(data.getRows(tableName), parentMapKeyName,childMapKeyName);
	}

	
	/**
	 * Returns null on an empty result; otherwise the processed rows are grouped into lists by the
	 * value of columnName.
	 */
	public static Map<Object, Collection<?>> getRowsAsMapOfListOfMaps(String tableName, Criteria cri, String columnName, String dbSpace) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		DataObject data = persistence.get(tableName, cri);
		if (data.isEmpty())
		{
			return null;
		}
		return getRowsAsMapOfListOfMaps(data.getRows(tableName), columnName);
	}

	
	/**
	 * Groups rows by the processed columnName value, keeping the first-seen order of keys and the
	 * row order within each list. Rows with a null key are dropped.
	 */
	public static Map<Object, Collection<?>> getRowsAsMapOfListOfMaps(Iterator iter, String columnName) throws Exception
	{
		Map<Object, Collection<?>> mapOfMap = new LinkedHashMap<Object, Collection<?>>();

		while (iter.hasNext())
		{
			Row rw = (Row) iter.next();
			Map map = getRowAsMap(rw);
			
			Object value = map.get(columnName);
			
			if (value == null)
			{
				continue;
			}

			Collection list = mapOfMap.get(value);
			if (list == null)
			{
				list = new ArrayList();
			}

			list.add(map);
			// The put registers a list that was just created; for an existing list it just stores
			// the same object again.
			mapOfMap.put(value, list);
		}
		return mapOfMap;
	}

	/**
	 * Rows lacking either key value are skipped. Two rows with the same parent and child values
	 * leave only the later one. The outer HashMap gives no ordering of parents.
	 */
	public static Map<Object, Map<Object,Map<Object,Object>>> getRowAsMapOfMapMaps(Iterator iter, String parentMapKeyName,String childMapKeyName) throws Exception
	{
		Map<Object, Map<Object,Map<Object,Object>>> mapOfMapOfMap = new HashMap<Object, Map<Object,Map<Object,Object>>>();
		
		while (iter.hasNext())
		{
			Row rw = (Row) iter.next();
			Map rowMap = QueryUtil.getRowAsMap(rw);
			Object parentId = rowMap.get(parentMapKeyName);
			Object childId = rowMap.get(childMapKeyName);
			if(parentId != null && childId != null)
			{
				Map childMap = mapOfMapOfMap.containsKey(parentId) ? mapOfMapOfMap.get(parentId) :  new HashMap ();
				childMap.put(childId , rowMap);
				mapOfMapOfMap.put(parentId, childMap);
			}
		}
		return mapOfMapOfMap;
	}


	/**
	 * ANDs one EQUAL condition per primary-key column, using the row's own table name and values.
	 * An empty key list leaves the result null.
	 */
	private static Criteria getPKCriteria(Row rw, List pkList) throws Exception
	{
		String tableName = rw.getTableName();
		Iterator iter = pkList.iterator();
		Criteria cri = null;
		while (iter.hasNext())
		{
			String pkColumn = (String) iter.next();
			Object value = rw.get(pkColumn);
			if (cri == null)
			{
				cri = new Criteria(new Column(tableName, pkColumn), value, QueryConstants.EQUAL);
			}
			else
			{
				cri = cri.and(new Criteria(new Column(tableName, pkColumn), value, QueryConstants.EQUAL));
			}
		}
		return cri;
	}

	/**
	 * Pages a sorted set using a 1-based fromIndex. For example, with 10 maps, fromIndex 3 and 5
	 * rows, the start becomes 2 and the end 7, giving the third to seventh maps. A fromIndex above
	 * the size gives an empty list.
	 */
	public static Collection<?> getSubSet(TreeSet<Map<String, Object>> set, int fromIndex, int noOfRowsToShow) throws Exception
	{
		// An empty set or a start index past the end yields an empty list.
		if ((set.size() == 0) || (fromIndex > set.size()))
		{
			return new ArrayList();
		}

		int size = set.size();
		// Values 0 and 1 both map to the first element, and fromIndex equal to size maps to the
		// last element.
		if (fromIndex <= 1)
		{
			fromIndex = 0;
		}
		else if (fromIndex == size)
		{
			fromIndex = size - 1;
		}
		else
		{
			fromIndex--;
		}

		// Zero or a negative row count means all rows from the start index.
		if (noOfRowsToShow <= 0)
		{
			noOfRowsToShow = size;
		}

		// Clips the page at the end of the set. With 10 maps, fromIndex 8 becomes start 7; 7 + 5
		// exceeds 10, so the row count becomes (10 - 8) + 1 = 3 and the end becomes 10.
		if ((fromIndex + noOfRowsToShow) > size)
		{
			noOfRowsToShow = (size - (fromIndex + 1)) + 1;
		}
		int endIndex = fromIndex + noOfRowsToShow;

		// The returned list is a subList view over a fresh copy, so changes to it never reach the
		// TreeSet.
		List<Map<String, Object>> subSet = new ArrayList<Map<String, Object>>(set);
		subSet = subSet.subList(fromIndex, endIndex);

		return subSet;
	}

	private static Map<String, Object> getElementAt(TreeSet<Map<String, Object>> set, int index) throws Exception
	{
		Map<String, Object> arr[] = set.toArray(new HashMap[0]);
		if (index > arr.length)
		{
			return null;
		}

		int c = 0;
		Map<String, Object> info = null;
		for (Map<String, Object> tmpInfo : arr)
		{
			info = tmpInfo;
			if (c == index)
			{
				break;
			}
			c++;
		}
		return info;
	}

	// Uses the Map implementation configured for the table, or a HashMap if none is configured.
	private static Map getMap(String tableName) throws Exception
	{
		// The property for the table is read twice; the second read supplies a class name. That
		// class needs a public no-argument constructor, and any reflection failure propagates to
		// getRowAsMap's caller.
		if (ConfigurationUtil.getProperty(tableName, false) == null)
		{
			return new HashMap();
		}
		String className = ConfigurationUtil.getProperty(tableName, false);
		Class clz = Class.forName(className);
		return (Map) clz.newInstance();
	}

	/**
	 * Loads every matching row into memory and counts them. An empty DataObject counts as 0.
	 */
	public static int getCount(String tableName, Criteria cri, String dbSpace) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		DataObject data = persistence.get(tableName, cri);
		return data.isEmpty() ? 0 : data.size(tableName);
	}

	/**
	 * Note the parameter order, with dbSpace first. The count is the number of tableName rows in
	 * the query's result, not a SQL COUNT.
	 */
	public static int getCount(String dbSpace, String tableName, SelectQuery selectQuery) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		DataObject data = persistence.get(selectQuery);
		return data.isEmpty() ? 0 : data.size(tableName);
	}

	/**
	 * Runs SELECT COUNT(*) on a connection taken directly from RelationalAPI rather than through a
	 * dbspace Persistence. The result stays -1 if no result row comes back.
	 */
	public static int getCount(String tableName, Criteria criteria) throws Exception
	{
		int count = -1;
		RelationalAPI relAPI = RelationalAPI.getInstance();
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(tableName));
		Column column = Column.getColumn(null, "*").count();
		selectQuery.addSelectColumn(column);
		selectQuery.setCriteria(criteria);
		Connection connection = null;
		DataSet dataSet = null;
		try
		{
			connection = relAPI.getConnection();
			dataSet = relAPI.executeQuery(selectQuery, connection);
			while (dataSet.next())
			{
				// The cast assumes the driver returns COUNT(*) as an Integer; any other boxed type
				// throws ClassCastException.
				count = (int) dataSet.getValue(1);
			}

		}
		catch (Exception exp)
		{
			// Logs and rethrows, so callers still see the failure. The finally block closes the
			// dataset and the connection in either case, and logs any error from closing without
			// throwing it.
			logger.log(Level.SEVERE, "Exception occured while getting the count for the table.TableName = {0} , Exception = {1}", new String[] { tableName, IOUtil.getExceptionAsString(exp)});
			throw exp;
		}
		finally
		{
			if (dataSet != null)
			{
				try
				{
					dataSet.close();
				}
				catch (Exception e)
				{
					logger.log(Level.SEVERE, "Exception occured while closing the dataset. Exception = {0} ", new String[] { IOUtil.getExceptionAsString(e)});
				}
			}
			if (connection != null)
			{
				try
				{
					connection.close();
				}
				catch (Exception e)
				{
					logger.log(Level.SEVERE, "Exception occured while closing the connection. Exception = {0} ", new String[] { IOUtil.getExceptionAsString(e)});
				}
			}
		}

		logger.log(Level.INFO, "###################### Newly added get count method reached. TableName = {0} , count = {1}", new String[] { tableName, String.valueOf(count) });
		return count;
	}

	/**
	 * Works on a deep clone, so adding the count column never alters the caller's query, which
	 * getRowsAsMap goes on to use.
	 */
	private static long getJoinQueryCount(SelectQuery query) throws Exception {

		SelectQuery selectQuery = (SelectQuery) query.deepClone();

		Column column = Column.getColumn(null, "*").count();

		// Declaring BIGINT makes the count come back as a long value for the cast below.
		column.setType(java.sql.Types.BIGINT);

		selectQuery.addSelectColumn(column);

		Connection conn = null;
		DataSet ds = null;

		long count = -1;

		try {
			RelationalAPI relationalAPI = RelationalAPI.getInstance();

			conn = relationalAPI.getConnection();

			ds = relationalAPI.executeQuery(selectQuery, conn);

			while (ds.next()) {

				count = (long) ds.getValue(1);

			}

		} catch (Exception e) {
			logger.log(Level.INFO,"Exception on getting total count {0}",IOUtil.getExceptionAsString(e));
			throw e;
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
				if (ds != null) {
					ds.close();
				}
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception on Closing connections");
			}
		}
		return count;
	}


	
	/**
	 * Runs a possibly joined query in one dbspace and returns a map. It holds one list of
	 * processed row maps per name in tablesName, plus START and LIMIT, and SIZE when
	 * needTotalCount is set. The caller's query is changed in place by the sort, range and select
	 * column added here.
	 */
	public static Map getRowsAsMap(String dbSpace, String[] tablesName, SelectQuery query, int startIndex, int limit, boolean needTotalCount, com.adventnet.ds.query.Column sortColumn) throws Exception
	{
		Map responseMap = new HashMap();
		// The total is counted before the sort and range are added, so SIZE covers all matching
		// rows rather than just the page.
		if (needTotalCount)
		{
			long totalCount = getJoinQueryCount(query);
			responseMap.put("SIZE", totalCount);
		}
		if(sortColumn !=null) {
			// The sort is always descending on the given column.
			query.addSortColumn(new SortColumn(sortColumn.getTableAlias(), sortColumn.getColumnName(),false));
		}
		// A limit of -1 means no range, so every matching row is fetched.
		if (limit != -1)
		{
			query.setRange(new Range(startIndex, limit));
		}
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		query.addSelectColumn(com.adventnet.ds.query.Column.getColumn(null,"*"));
		DataObject dataObject = persistence.get(query);
		if (dataObject != null)
		{
			for (String tableName : tablesName)
			{
				// Each requested table gets its own list of maps, built with the same conversion
				// as getRowsAsListOfMaps(Iterator).
				Iterator rows = dataObject.getRows(tableName);
				responseMap.put(tableName, QueryUtil.getRowsAsListOfMaps(rows));
			}
		}

		// The paging inputs are echoed back unchanged, so callers can build the next request from
		// the response.
		responseMap.put("START", startIndex);
		responseMap.put("LIMIT", limit);
		return responseMap;
	}

	private static SelectQuery getQuery(String tableName, String columnName, Criteria cri, String dbSpace, int queryType) throws Exception
	{
		SelectQuery query = new SelectQueryImpl(new Table(tableName));

		Column col1 = null;
		switch (queryType)
		{
		case AVG:
			break;
		case COUNT:
			col1 = new Column(null, "*").count();
			break;
		case DISTINCT:
			break;
		case MAX:
			break;
		case MIN:
			break;
		case SUM:
			break;
		}

		if (col1 != null)
		{ 
			query.addSelectColumn(col1);
		}

		query.setCriteria(cri);
		return query;
	}

	public static Criteria getCriteria(String tableName, String columnName, Object columnValue, int queryConstants) throws Exception
	{
		// Wraps one column comparison; queryConstants takes an operator code such as
		// QueryConstants.EQUAL or IN.
		return new Criteria(new Column(tableName, columnName), columnValue, queryConstants);
	}

	/**
	 * gets the dataobject for a particular table
	 * 
	 * @param tableName
	 *            the name of the table.
	 * @param cri
	 *            the condition for the given table
	 * @param dbSpace
	 *            the dbspace which has to be fetched from.
	 * @return object representation for the given table.
	 * @throws Exception
	 */
	public static DataObject getDataObject(String tableName, Criteria cri, String dbSpace) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		DataObject dataObj;
		// With null criteria, the else branch builds a query selecting all columns of every row
		// instead of calling get with a null criteria.
		if (cri != null)
		{
			dataObj = persistence.get(tableName, cri);
		}
		else
		{
			SelectQueryImpl query = new SelectQueryImpl(new Table(tableName));
			query.addSelectColumn(new Column(tableName, "*"));
			dataObj = persistence.get(query);
		}
		return dataObj;
	}

	/**
	 * gets the dataobject for the given select query.
	 * 
	 * @param query
	 *            the query to be executed.
	 * @param dbSpace
	 *            the dbspace which has to be fetched from.
	 * @return object representation for the query result.
	 * @throws Exception
	 */
	public static DataObject getDataObject(SelectQuery query, String dbSpace) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		DataObject data = persistence.get(query);
		return data;
	}

	/**
	 * Loads through getDataObject, so null criteria means the whole table.
	 */
	public static Map getRowsAsNameValuePair(String tableName, Criteria cri, String columnName1, String columnName2, String dbSpace) throws Exception
	{
		DataObject dataObj = getDataObject(tableName, cri, dbSpace);
		Iterator iter = dataObj.getRows(tableName);
		return getRowsAsNameValuePair(iter, columnName1, columnName2);
	}

	/**
	 * Uses raw row values, unlike getRowAsMap, so no escaping or rounding is applied. A repeated
	 * name keeps the last value, and a null name is a valid HashMap key.
	 */
	public static Map getRowsAsNameValuePair(Iterator iter, String columnName1, String columnName2) throws Exception
	{
		Map nameValuePair = new HashMap();
		while (iter.hasNext())
		{
			Row rw = (Row) iter.next();
			Object name = rw.get(columnName1);
			Object value = rw.get(columnName2);
			nameValuePair.put(name, value);
		}
		return nameValuePair;
	}

	/**
	 * Builds an unsaved Row, setting each map entry under the key's toString() as column name.
	 */
	public static Row getRowForMap(String table, Map<String, Object> map)
	{
		Row rw = new Row(table);
		Iterator keys = map.keySet().iterator();
		while (keys.hasNext())
		{
			Object key = keys.next();
			rw.set(key.toString(), map.get(key));
		}
		return rw;
	}

	/**
	 * Returns the TreeSet itself; the paging overload below relies on that when it casts the
	 * result back to TreeSet.
	 */
	public static Collection<?> getRowsAsSortedListOfMaps(Iterator iter, String sortColName, boolean ascending, boolean allowDuplicates) throws Exception
	{
		TreeSet<Map<String, Object>> set = new TreeSet<Map<String, Object>>(new DefaultComparator(sortColName, ascending, allowDuplicates));
		while (iter.hasNext())
		{
			Row rw = (Row) iter.next();
			Map map = getRowAsMap(rw);
			set.add(map);
		}
		return set;
	}

	
	public static Collection<?> getRowsAsSortedListOfMaps(Iterator iter, String sortColName, boolean ascending, boolean allowDuplicates, int fromIndex, int limit) throws Exception
	{
		// Sorts all rows first, then cuts out the page with getSubSet's 1-based fromIndex.
		TreeSet<Map<String, Object>> set = (TreeSet<Map<String, Object>>) getRowsAsSortedListOfMaps(iter, sortColName, ascending, allowDuplicates);
		return getSubSet(set, fromIndex, limit);
	}

	
	/**
	 * Merges child rows into the parent's map. No children leaves the parent map as it is. One
	 * child with needListOfMaps false copies the child's entries into the parent map. Otherwise
	 * the child maps go in as a collection under key. A non-null secondarySortCol sorts the
	 * children descending.
	 */
	public static Map<String, Object> getRowAsMap(Row rw, Iterator iter, String key, String secondarySortCol, boolean allowDuplicates, boolean needListOfMaps) throws Exception
	{
		Map<String, Object> map = getRowAsMap(rw);
		Collection<?> listOfMap = null;
		if (secondarySortCol != null)
		{
			listOfMap = getRowsAsSortedListOfMaps(iter, secondarySortCol, false, allowDuplicates);
		}
		else
		{
			listOfMap = getRowsAsListOfMaps(iter);
		}
		int size = listOfMap.size();
		if (size == 0)
		{
			return map;
		}
		else if (size == 1 && !needListOfMaps)
		{
			Iterator iter1 = listOfMap.iterator();
			Map<String, Object> map1 = (Map) iter1.next();
			// Entries are copied over the parent's own, so a column name present in both ends up
			// with the child's value.
			map.putAll(map1);
		}
		else
		{
			// Children are stored under key in the order the collection gives; when
			// secondarySortCol is set, that is the TreeSet's sorted order.
			map.put(key, listOfMap);
		}
		return map;
	}
	
	/**
	 * Deletes the given row from the named dbspace.
	 */
	public static void delete(String ownerSpace, Row row) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(ownerSpace);
		persistence.delete(row);
	}

	/**
	 * Returns the number reported by Persistence.delete for the query.
	 */
	public static int delete(String dbspace, DeleteQuery deleteQuery) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbspace);
		return persistence.delete(deleteQuery);
	}

	/**
	 * Deletes by criteria in the named dbspace.
	 */
	public static void delete(String resourceSpace, Criteria criteria) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(resourceSpace);
		persistence.delete(criteria);
	}

	/**
	 * Returns null when the key value is null or its toString() is blank. Otherwise it fetches
	 * only the primary-key column and columnName for rows whose key is IN primaryKeysList.
	 */
	public static DataObject getColumnUsingPrimaryKeys(String tableName, String primaryKeyColumn, Object primaryKeysList, String columnName, String dbSpace) throws Exception
	{
		if ((primaryKeysList == null) || (primaryKeysList.toString().trim().length() == 0))
		{
			return null;
		}
		SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
		Criteria cri = new Criteria(Column.getColumn(tableName, primaryKeyColumn), primaryKeysList, QueryConstants.IN);
		query.setCriteria(cri);
		query.addSelectColumn(Column.getColumn(tableName, primaryKeyColumn));
		query.addSelectColumn(Column.getColumn(tableName, columnName));
		return QueryUtil.getDataObject(query, dbSpace);
	}

	/**
	 * Sums columnName over every tableName row, skipping nulls. Each value must be a Long, or the
	 * cast throws ClassCastException.
	 */
	public static long getTotalSize(String tableName, DataObject dataObject, String columnName) throws Exception
	{
		Iterator iterator = dataObject.getRows(tableName);
		long size = 0L;

		while (iterator.hasNext())
		{
			Row row = (Row) iterator.next();
			size = row.get(columnName) != null ? (((long) row.get(columnName)) + size) : size;
		}
		return size;
	}

	/**
	 * Wraps the row in a new DataObject, persists it in the named dbspace, and returns the row
	 * converted by getRowAsMap.
	 */
	public static Map<String, Object> addNewRow(String resourceSpace, Row row) throws Exception
	{
		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(resourceSpace);
		DataObject data = persistence.constructDataObject();
		data.addRow(row);
		persistence.add(data);
		return QueryUtil.getRowAsMap(row);
	}

	/**
	 * Adds every row held in the DataObject and returns what Persistence.add returns.
	 */
	public static DataObject add(DataObject dataObject, String dbSpace) throws Exception{

		Persistence persistence = GraphicsPersistence.getInstance().getPersistence(dbSpace);
		return persistence.add(dataObject);

	}

	/**
	 * Builds a select-all query on one table. sortList must not be null, because isEmpty is called
	 * on it. The range is applied only when both sIndex and tCount are given.
	 */
	public static SelectQuery getTableSelectQuery(String tableName,ArrayList sortList,Criteria cri,Integer sIndex,Integer tCount)throws Exception{


		SelectQuery sq = new SelectQueryImpl(new Table(tableName));

		sq.addSelectColumn(new Column(tableName, "*"));

		if(!sortList.isEmpty())
		{
			sq.addSortColumns(sortList);
		}

		if(cri != null)
		{
			sq.setCriteria(cri);
		}

		if(sIndex != null && tCount != null){

			sq.setRange(new Range(sIndex, tCount));

		}

		return sq;
	}
	
	/**
	 * Null-safe map lookup; a null map gives null just as a missing key does.
	 */
	public static Object getValue(Map map , String columnName) throws Exception
	{
		if (map==null)
		{
			return null;
		}
		return map.get(columnName);
	}


	/**
	 * Query-type codes that getQuery's switch matches on.
	 */
	public static final int DISTINCT = 1;
	public static final int COUNT = 2;
	public static final int MIN = 3;
	public static final int MAX = 4;
	public static final int SUM = 5;
	public static final int AVG = 6;

}
