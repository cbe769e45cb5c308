/*
 * Loads a map from referrer values and context names to user class settings out of an XML file. A
 * static block compiles the XPath "/userclasses/userclass". getUserClasses evaluates that XPath
 * against the loaded document and stores the result as a read-only map in userClasses. Until
 * getUserClasses runs, userClasses stays null and lookups throw.
 */
package com.zoho.graphics.common.auth.util;

import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.util.XMLUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UserClassUtil {
			private static  Logger logger = Logger.getLogger(UserClassUtil.class.getName()); 
			public static XPathExpression userClassXPath = null;
			static {
				try {
							XPathFactory factory = XPathFactory.newInstance();
							XPath xpath = factory.newXPath();
							userClassXPath = xpath.compile("/userclasses/userclass");
				}
				catch(Exception e) {
					// If compiling fails, the error is only logged, userClassXPath stays null, and
					// getUserClasses then throws.
					logger.log(Level.SEVERE,"Exception in UserClassUtil : {0}", new Object[]{IOUtil.getExceptionAsString(e)});
				}
			}
			public static Map userClasses = null;
			
		
			public static void getUserClasses(String filePath) throws Exception {
					Element userclasses = XMLUtils.loadXML(filePath);
					Map _userclasses =  populateUserClassXml((NodeList)userClassXPath.evaluate(userclasses, XPathConstants.NODESET));
					userClasses = Collections.unmodifiableMap(_userclasses);
					
			}
			  public static Map populateUserClassXml(NodeList list) throws Exception  { 
			     
			        Map userCls = new HashMap();
			        Element ele;
			        int len =  list.getLength();
			        for(int i=0; i<len; i++)
			        {
			            ele = (Element)list.item(i); 
			          
			            populateUserClass(ele, userCls);
			             
			        }     
			        return userCls;
			  }  
			  private static void populateUserClass(Element ele, Map userCls)   throws Exception   {
			        Map userClass = new HashMap();
			       
			        userClass.put("contextName", ele.getAttribute("context")); //No I18N
			        userClass.put("referrerName", ele.getAttribute("referrername")); //No I18N
			        // A referrervalue that is not an integer makes parseInt throw, which stops the
			        // whole load.
			        userClass.put("referrerValue", Integer.parseInt(ele.getAttribute("referrervalue")));//No I18N
			        userClass.put("className", ele.getAttribute("classname"));//No I18N
			        // each entry is reachable both by referrer value and by context name
			        userCls.put(userClass.get("referrerValue"), userClass); //No I18N
			        userCls.put(userClass.get("contextName"), userClass);
			  }
			  /**
			   * An unknown contextName throws, because the null map lookup is then dereferenced.
			   */
			  public static int getReferrerFromAppContext(String contextName) throws Exception {
				  Map userClass = (Map)userClasses.get(contextName);
				  int referrer  = (int)userClass.get("referrerValue");
				  return referrer;
			  }
}
