/*
 * Fetches the bean registered as GraphicsEventHandler through BeanUtil.lookup, with or without a
 * database name, and casts it; a bean of another type throws ClassCastException.
 */
package com.zoho.graphics.common.events;

import com.adventnet.mfw.bean.BeanUtil;

/**
* EventHandlerLookup
**/

public class  EventHandlerLookup 
{
	public static GraphicsEventHandler getEventHandler(String dbName) throws Exception
	{
		return (GraphicsEventHandler) BeanUtil.lookup("GraphicsEventHandler",dbName);
	}

	public static GraphicsEventHandler getEventHandler() throws Exception
	{
		return (GraphicsEventHandler) BeanUtil.lookup("GraphicsEventHandler");
	}
}
