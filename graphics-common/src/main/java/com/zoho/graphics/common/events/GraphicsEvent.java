/*
 * Holds one shared, initially empty, mutable map from name strings to integer event types.
 */
package com.zoho.graphics.common.events;

import java.util.HashMap;
import java.util.Map;

/**
* GraphicsEvent
**/

public class  GraphicsEvent 
{
    public static Map<String,Integer> asyncEventType = new HashMap<String,Integer>();
}
