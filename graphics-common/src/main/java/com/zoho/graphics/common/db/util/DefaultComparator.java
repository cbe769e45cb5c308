/*
 * Orders maps, or rows through the extra Row overload, by the value stored under one column name.
 * The runtime type of the first value picks the comparison: case-insensitive for strings, natural
 * order for numbers, booleans and other Comparable values. Null values sort first in either
 * direction, because those cases return before the sign flip.
 */
package com.zoho.graphics.common.db.util;

import com.adventnet.persistence.Row;

import java.util.Comparator;
import java.util.Map;
import java.util.logging.Logger;

public class DefaultComparator implements Comparator<Map>
{
	public static Logger logger = Logger.getLogger(DefaultComparator.class.getName());

	private String columnName 		= null;
	/**
	 * Defaults to false, so the one-argument constructor sorts in descending order.
	 */
	private boolean ascending 		= false;
	private boolean allowDuplicates = false;
	
	public DefaultComparator(String columnName)
	{
		this.columnName = columnName;
	}
	
	public DefaultComparator(String columnName, boolean ascending)
	{
		this.columnName = columnName;
		this.ascending = ascending;
	}
	
	/**
	 * Creates a comparator for sorting
	 * 
	 * @param columnName 		name of the column to sort the map/row
	 * @param ascending 		order of the sort
	 * @param allowDuplicates 	to allow/add duplicates to the sorted collection / disallow
	 */
	public DefaultComparator(String columnName, boolean ascending, boolean allowDuplicates)
	{
		this.columnName = columnName;
		this.ascending = ascending;
		this.allowDuplicates = allowDuplicates;
	}
	
	@Override
	public int compare(Map m1, Map m2)
	{
		// Without a column name, every pair compares as -1.
		if(columnName == null)
		{
			return -1;
		}
		
		return compareObject(m1.get(columnName), m2.get(columnName));
	}
	
	public int compareObject(Object o1, Object o2)
	{
		if(o1 == null && o2 == null)
		{
			if(allowDuplicates)
			{
				return -1;
			}
			
			return 0;
		}
		
		if(o1 == null)
		{
			return -1;
		}
		
		if(o2 == null)
		{
			return 1;
		}
		
		// Stays -1 when o1 matches none of the types below. Each cast assumes o2 has o1's type, so
		// a String paired with a Long throws ClassCastException.
		int c = -1;
		
		if(o1 instanceof String)
		{
			c = ((String)o1).compareToIgnoreCase((String)o2);
		}
		else if(o1 instanceof Long)
		{
			c = ((Long)o1).compareTo((Long)o2);
		}
		else if(o1 instanceof Integer)
		{
			c = ((Integer)o1).compareTo((Integer)o2);
		}
		else if(o1 instanceof Double)
		{
			c = ((Double)o1).compareTo((Double)o2);
		}
		else if(o1 instanceof Boolean)
		{
			c = ((Boolean)o1).compareTo((Boolean)o2);
		}
		else if(o1 instanceof Comparable)
		{
			c = ((Comparable)o1).compareTo(o2);
		}
		
		// Equal values report -1 instead of 0, so a sorted set that drops entries comparing as 0
		// keeps both. This -1 is returned before the direction flip.
		if(c == 0 && allowDuplicates)
		{
			return -1;
		}
		
		// In descending order, "apple" against "Banana" gives a negative c, which flips to
		// positive, so "Banana" comes first.
		return (ascending)? c : -c;
	}
	
	/**
	 * This overload is not part of Comparator<Map>, so it runs only when called directly with Row
	 * arguments.
	 */
	public int compare(Row m1, Row m2)
	{
		if(columnName == null)
		{
			return -1;
		}
		
		return compareObject(m1.get(columnName), m2.get(columnName));
	}
}
