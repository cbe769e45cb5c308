/*
 * Read-only event value carrying an integer type, the UserInfo owner, an optional payload map and
 * at most one affected resource, read back through the getters. Callers build it through
 * createEvent. createEvent picks a private constructor by the resource's runtime type, so exactly
 * one of affectedDataObject, affectedRow or affectedResourceId is set, or none when the resource
 * is null. EventListener.handleEvent receives it.
 */
package com.zoho.graphics.common.events;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.graphics.common.vo.UserInfo;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* Event
**/

public class  Event 
{
	public static Logger logger = Logger.getLogger(Event.class.getName());

	private int eventType = -1;
	public int getEventType()
	{
		return eventType;
	}

	private Row affectedRow = null;
	public Row getAffectedRow()
	{
		return affectedRow;
	}

	private DataObject affectedDataObject = null;
	public DataObject getAffectedDataObject()
	{
		return affectedDataObject;
	}

	private Long affectedResourceId = null;
	public Long getAffectedResourceId()
	{
		return affectedResourceId;
	}

	private UserInfo ownerInfo = null;
	public UserInfo getOwnerInfo()
	{
		return ownerInfo;
	}

	private Long createdTime = null;

	private Long destroyedTime = null;

	private Map<String,Object> data = null;
	public Map<String,Object> getData()
	{
		return data;
	}

	/**
	 * Used only for a null resource; unlike the other constructors it leaves createdTime null.
	 */
	private Event(int eventType,UserInfo	ownerInfo,Map<String,Object> data)
	{
		this.eventType = eventType;
		this.ownerInfo = ownerInfo;
		// The caller's map is stored by reference, not copied, so later changes to it show through
		// getData.
		this.data = data;
	}

	private Event(int eventType,UserInfo	ownerInfo,Row affectedRow,Map<String,Object> data)
	{
		this.eventType = eventType;
		this.ownerInfo = ownerInfo;
		this.affectedRow = affectedRow;
		createdTime = System.currentTimeMillis();
		this.data = data;
	}

	private Event(int eventType,UserInfo ownerInfo,DataObject affectedDataObject,Map<String,Object> data)
	{
		this.eventType = eventType;
		this.ownerInfo = ownerInfo;
		this.affectedDataObject = affectedDataObject;
		createdTime = System.currentTimeMillis();
		this.data = data;
	}

	private Event(int eventType, UserInfo ownerInfo, Long affectedResourceId,Map<String,Object> data)
	{
		this.eventType = eventType;
		this.ownerInfo = ownerInfo;
		this.affectedResourceId = affectedResourceId;
		createdTime = System.currentTimeMillis();
		this.data = data;
	}

	/**
	 * The checks run DataObject, then Row, then Long. Anything else fails every test, is logged
	 * and then thrown. For example, an Integer 42 fails the Long test, so ids must be passed boxed
	 * as Long (42L).
	 */
	public static Event createEvent(int eventType,UserInfo	ownerInfo,Object affectedResource,Map<String,Object> data) throws Exception
	{
		if(affectedResource == null)
		{
			return new Event(eventType,ownerInfo,data);
		}
		else if(affectedResource instanceof DataObject)
		{
			return new Event(eventType,ownerInfo,(DataObject)affectedResource,data);
		}
		else if(affectedResource instanceof Row)
		{
			return new Event(eventType,ownerInfo,(Row)affectedResource,data);
		}
		else if(affectedResource instanceof Long)
		{
			return new Event(eventType,ownerInfo,(Long)affectedResource,data);
		}
		else
		{
			logger.log(Level.SEVERE,"Not able to create event {0}",new String[]{String.valueOf(eventType)});
			throw new Exception("Not able to create event "+eventType+"."+affectedResource +" Not supported yet !");
		}
		
	}

}
