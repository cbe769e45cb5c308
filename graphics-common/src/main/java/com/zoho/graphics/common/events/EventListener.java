/*
 * Callback that receives an Event; loaded implementations need a public no-arg constructor.
 */
package com.zoho.graphics.common.events;

/**
* EventListener
**/

public interface  EventListener 
{
	public void handleEvent(Event event) throws Exception;
}
