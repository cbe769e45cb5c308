/*
 * Maps a resource id string to a name string; NotificationAPILookup fetches this bean.
 */
package com.zoho.graphics.common.notification;

public interface GraphicsNotificationAPI
{
	public String getResourceName(String resourceId) throws Exception;
}
