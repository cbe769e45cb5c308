/*
 * Fetches notification beans through BeanUtil: NotificationAPI is looked up per database space on
 * every call, and GraphicsNotificationAPI is looked up once and then kept in a static field.
 */
package com.zoho.graphics.common.notification;

import com.adventnet.mfw.bean.BeanUtil;

public class NotificationAPILookup {

	private static GraphicsNotificationAPI graphicsNotificationAPI = null;
	
	/**
	 * No caching here, so each call does a fresh lookup for the given space.
	 */
	public static NotificationAPI getNotificationAPI(Object dbSpace) throws Exception {
		return (NotificationAPI) BeanUtil.lookup("NotificationAPI", dbSpace);
	}
	
	public static GraphicsNotificationAPI getNotificationAPI() throws Exception 
	{
		if(graphicsNotificationAPI == null)
		{
			graphicsNotificationAPI = (GraphicsNotificationAPI) BeanUtil.lookup("GraphicsNotificationAPI");
		}
		return graphicsNotificationAPI;
	}
}
