/*
 * Loads error definitions from XML into lookup tables keyed both by numeric code and by string
 * key. The class initialiser compiles the XPath and fills the common tables from commonerrors.xml
 * under BuildConstants.SERVER_HOME. The other pair of tables stays empty until
 * loadErrorMessages(path) is called. Every lookup falls back to the GENERAL_FAILURE entry when the
 * code or string is unknown.
 */
package com.zoho.graphics.common.exception;

import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.constants.BuildConstants;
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

/**
* ErrorMessages
**/

public class  ErrorMessages 
{
	private static Logger logger = Logger.getLogger(ErrorMessages.class.getName());

	/**
	 * Empty until loadErrorMessages(path) succeeds, so getErrorMessage needs that call first.
	 */
	public static Map<Integer,ErrorObject> errorMsgs = new HashMap<Integer,ErrorObject>();
	
	private static Map<String,Integer> errorCodes = new HashMap<String,Integer>();
	
	/**
	 * If the initialiser's load throws, the exception is only logged and this stays the empty
	 * initial map.
	 */
	public static Map<Integer,ErrorObject> commonErrorMsgs = new HashMap<Integer,ErrorObject>();

	private static Map<String,Integer> commonErrorCodes = new HashMap<String,Integer>();

	private static XPathExpression getErrors = null;

	static{
		try
		{
			XPathFactory factory = XPathFactory.newInstance();
			XPath xPath = factory.newXPath();
			getErrors = xPath.compile("//error");
		}
		catch(Exception e)
		{
			logger.log(Level.INFO,"Exception in ErrorMessages : {0} ",new Object[]{IOUtil.getExceptionAsString(e)});
		}

		// Runs after getErrors is compiled because loading evaluates it; a null getErrors makes
		// this throw, and the catch only logs it.
		try
		{
			//Loading Common Error messages
			Map<Integer,ErrorObject> _errorMsgs = new HashMap<Integer,ErrorObject>();
			Map<String,Integer> _errorCodes = new HashMap<String,Integer>();
			loadErrorMessages(BuildConstants.SERVER_HOME+"/conf/graphics/commonerrors.xml",_errorMsgs,_errorCodes);
			commonErrorMsgs = Collections.unmodifiableMap(_errorMsgs);
			commonErrorCodes = Collections.unmodifiableMap(_errorCodes);
		}
		catch(Exception e)
		{
			logger.log(Level.INFO,"Exception in loading common Error Messages : {0} ",new Object[]{IOUtil.getExceptionAsString(e)});	
		}
	}

	public static void loadErrorMessages(String path) throws Exception
	{
		Map<Integer,ErrorObject> _errorMsgs = new HashMap<Integer,ErrorObject>();
		Map<String,Integer> _errorCodes = new HashMap<String,Integer>();
		loadErrorMessages(path,_errorMsgs,_errorCodes);
		// Both maps are fully built before these assignments, so a parse error leaves the
		// previously loaded maps in place.
		errorMsgs = Collections.unmodifiableMap(_errorMsgs);
		errorCodes = Collections.unmodifiableMap(_errorCodes);
	}

	private static void loadErrorMessages(String path,Map<Integer,ErrorObject> errorMsgs,Map<String,Integer> errorCodes) throws Exception	
	{		
		Element root = XMLUtils.loadXML(path);
	
		NodeList errors = (NodeList)getErrors.evaluate(root, XPathConstants.NODESET);
		int len = errors.getLength();
		for(int i = 0; i < len; i++)
		{
			Element errEle = (Element)errors.item(i);
			// A missing or non-numeric code or http_status_code attribute throws
			// NumberFormatException, aborting the whole load.
			int code = Integer.parseInt(errEle.getAttribute("code"));
			String errMsg = errEle.getAttribute("err_msg");
			String errCodeStr = errEle.getAttribute("err_code_str");
			int httpStatusCode = Integer.parseInt(errEle.getAttribute("http_status_code"));
			ErrorObject errObj = new ErrorObject(code,errMsg,errCodeStr,httpStatusCode);
			// A repeated code or err_code_str overwrites the earlier entry, so the last element in
			// document order wins.
			errorMsgs.put(code,errObj);
			errorCodes.put(errCodeStr,code);
		}
	}

	public static int getErrorCode(String errCodeStr)
	{
		if(errorCodes.containsKey(errCodeStr))
		{
			return errorCodes.get(errCodeStr);
		}
		return ErrorCode.GENERAL_FAILURE;		
	}

	public static String getErrorMessage(int errCode)
	{
		if(errorMsgs.containsKey(errCode))
		{
			return errorMsgs.get(errCode).getErrMsg();
		}
		
		// For example, getErrorMessage(9999) with no 9999 entry returns the 3500 message. If the
		// loaded file also lacks 3500, get returns null and this throws NullPointerException.
		return errorMsgs.get(ErrorCode.GENERAL_FAILURE).getErrMsg();		
	}

	/**
	 * Same lookup as getErrorCode but against the tables loaded from commonerrors.xml.
	 */
	public static int geCommonErrorCode(String errCodeStr)
	{
		if(commonErrorCodes.containsKey(errCodeStr))
		{
			return commonErrorCodes.get(errCodeStr);
		}
		return ErrorCode.GENERAL_FAILURE;		
	}

	public static String getCommonErrorMessage(int errCode)
	{
		if(commonErrorMsgs.containsKey(errCode))
		{
			return commonErrorMsgs.get(errCode).getErrMsg();
		}
		
		return commonErrorMsgs.get(ErrorCode.GENERAL_FAILURE).getErrMsg();		
	}

	public static int getCommonHttpStatusCode(int errCode)
	{
		if(commonErrorMsgs.containsKey(errCode))
		{
			return commonErrorMsgs.get(errCode).getHttpStatusCode();
		}
		
		// Like the message lookups, this fallback needs a 3500 entry in commonerrors.xml.
		return commonErrorMsgs.get(ErrorCode.GENERAL_FAILURE).getHttpStatusCode();		
	}

}
