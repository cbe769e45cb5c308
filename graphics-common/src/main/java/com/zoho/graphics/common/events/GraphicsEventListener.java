/*
 * Builds a static registry from event type numbers to listener instances by reading an XML file.
 * Each event element's type attribute becomes the key. Each child listener element's class_name is
 * loaded by reflection, instantiated with its no-arg constructor and appended. The static block
 * compiles the XPath expressions before loadEventListeners can use them. Calls add to listenerList
 * without clearing it, so loading the same file twice registers every listener twice.
 */
package com.zoho.graphics.common.events;

import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.util.XMLUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
* GraphicsEventListener
**/

public class  GraphicsEventListener 
{
	private static Logger logger = Logger.getLogger(GraphicsEventListener.class.getName());
	public static XPathExpression getEvents=null;
	public static XPathExpression getListeners=null;

	

	static
	{
		try
		{
			// If compilation fails the error is only logged and the expressions stay null, so
			// loadEventListeners then throws NullPointerException.
			XPathFactory factory = XPathFactory.newInstance();
			XPath xPath = factory.newXPath();
			getEvents = xPath.compile("//event");
			getListeners = xPath.compile("listener");
		}
		catch(Exception e)
		{
			logger.log(Level.INFO,"Exception: {0} ",new Object[]{IOUtil.getExceptionAsString(e)});	
		}
	}

	public static Map<Integer,Vector<EventListener>> listenerList = new HashMap<Integer,Vector<EventListener>>();

	public static void loadEventListeners(String path) throws Exception
	{
		Element root = XMLUtils.loadXML(path);
	
		NodeList events = (NodeList)getEvents.evaluate(root, XPathConstants.NODESET);
		int len = events.getLength();
		for(int i = 0; i < len; i++)
		{
			Element eventEle = (Element)events.item(i);
			// A missing or non-numeric type attribute makes parseInt throw NumberFormatException,
			// stopping the load at this element.
			int type = Integer.parseInt(eventEle.getAttribute("type"));						
			String eventName = eventEle.getAttribute("name");
			NodeList listeners = (NodeList)getListeners.evaluate(eventEle, XPathConstants.NODESET);
			
			int count = listeners.getLength();
			for(int j = 0; j < count; j++)
			{
				Element listenerEle = (Element)listeners.item(j);
				String className = listenerEle.getAttribute("class_name");
				
				logger.log(Level.INFO,"Loading Event Listener {0} for event {1}",new String[]{className,eventName});
				
				// A class that is missing, has no public no-arg constructor or does not implement
				// EventListener throws here. Listeners from earlier elements stay registered.
				Class listenerClass = Class.forName(className);
				EventListener listenerObj = 	(EventListener)listenerClass.newInstance();
				registerListener(type,listenerObj);				
			}
		}

	}

	private static void registerListener(int eventType,EventListener listener)
	{
		// For example, two listener elements under type 5 leave listenerList.get(5) holding both
		// instances in document order.
		Vector<EventListener> listeners = listenerList.get(eventType);
		if(listeners == null)
		{
			listeners = new Vector<EventListener>();
		}

		listeners.add(listener);
		listenerList.put(eventType,listeners);
	}
}
