/*
 * Static helpers send HTTP GET, POST, DELETE and other requests and return the reply as a string,
 * byte array, stream or status map. Connections come from two builders: raw HttpURLConnection (the
 * ISC methods, getHttpURLConnection, executeDeleteWithStatus) or URLWrapper (getUrlWrapper,
 * getPostURLConnection). The URLWrapper builders use the two-argument wrapper constructor when the
 * URL contains any entry of the comma-separated DomainName setting. Byte results go through
 * getAsBytes, which drains and closes the stream it is given. The string-returning POST and method
 * helpers log failures and return null, while the GET helpers let exceptions propagate.
 */
package com.zoho.graphics.common.util;

import com.zoho.components.server.util.IOUtil;
import com.zoho.conf.Configuration;
import com.zoho.graphics.common.constants.BuildConstants;
import com.zoho.security.api.wrapper.URLWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.input.BoundedInputStream;
import org.json.JSONObject;

public class NetworkUtils {
	
	/**
	 * Same text as the literal keys executeDeleteWithStatus puts in its result map.
	 */
	private static final String STATUS_CODE = "STATUS_CODE";
	private static final String RESPONSE = "RESPONSE";
	public static Logger logger = Logger.getLogger(NetworkUtils.class.getName());
	/**
	 * Image size limit in megabytes for executeGetBytesForImages, read once at class load, with
	 * 500 passed as the fallback.
	 */
	public static int maxAllowedContentLength = Configuration.getInteger("MAX_ALLOWED_CONTENT_LENGTH", 500);
	
	/**
	 * Returns the local host's address text, or null when the lookup fails; the failure is logged
	 * and not rethrown.
	 */
	public static String getServerIPAddress() throws Exception
	{
		String addr = null;
		try {
			InetAddress inetAddress = InetAddress.getLocalHost();
			addr = inetAddress.getHostAddress();
		} catch (Exception ex) {
			logger.log(Level.INFO, "Exception in getting server IP : {0} ",  new Object[]{IOUtil.getExceptionAsString(ex)});
		}
		return addr;
	}
	
	/**
	 * Params are joined with '?' without looking at targetURL, unlike getHttpURLConnection. The
	 * caller owns the returned stream and must close it; the connection is not disconnected here.
	 * An error status makes getInputStream throw IOException instead of returning.
	 */
	public static InputStream executeISCGetStream(String targetURL, String params, String oauthToken) throws Exception
	{
		if (params != null) 
        {
			targetURL = targetURL +"?" + params;
        }
		  HttpURLConnection urlConnection = (HttpURLConnection) new URL(targetURL).openConnection();
		  urlConnection.setRequestMethod("GET");
		  urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		  urlConnection.setRequestProperty("User-Agent", "Zoho");
		  if(oauthToken!=null)
		  {
			  urlConnection.setRequestProperty("Authorization", "Bearer "+oauthToken);
		  }
		  InputStream is = urlConnection.getInputStream();
	      return is;	
	}
	
	/**
	 * Same as executeGetBytes with no extra headers.
	 */
	public static byte[] executeISCGetBytes(String targetURL, String params) throws Exception
	{
		return executeGetBytes(targetURL, params, null);
	}
	/**
	 * Yields null rather than throwing when reading fails midway, because getAsBytes logs that
	 * IOException; error statuses throw earlier from getInputStream.
	 */
	public static byte[] executeGetBytes(String targetURL, String params, Map<String, String> headers) throws Exception {
		
		HttpURLConnection urlConnection = getHttpURLConnection(targetURL, params, headers);
		 
		InputStream is = urlConnection.getInputStream();
	 
	    return getAsBytes(is);
    }
	/**
	 * Only exactly 200 reads the success stream; every other code, other 2xx included, takes
	 * getErrorStream, which may be null. The status is stored as a String under "status", and the
	 * body stream is left open for the caller to close.
	 */
	public static Map<String, Object> executeGetStreamWithStatus(String targetURL, String params, Map<String, String> headers) throws Exception {

		HttpURLConnection urlConnection = getHttpURLConnection(targetURL, params, headers);
		Map<String, Object> response = new HashMap<String,Object>();
		int responseCode = urlConnection.getResponseCode();
		InputStream is=null;
		if(responseCode==200) {
			is = urlConnection.getInputStream();
		}else {
			is = urlConnection.getErrorStream();
		}
		response.put("status", String.valueOf(responseCode));
		response.put("body", is);
		return response;
	}

	/**
	 * Merges params into the query: "a?x=1" plus "y=2" gives "a?x=1&y=2", "a?" gives "a?y=2", and
	 * "a" gives "a?y=2". A URL whose '?' is not last and that has no '=' matches no branch, so it
	 * is used unchanged.
	 */
	private static HttpURLConnection getHttpURLConnection(String targetURL, String params,
			Map<String, String> headers) throws IOException {
		if (params != null && !params.isEmpty()) 
	    {
	      if(targetURL.contains("?") && targetURL.contains("=")) 
	      {
	    	  targetURL = targetURL +"&" + params;
	      }
	      else if(targetURL.indexOf("?") == targetURL.length() - 1) 
	      {
	    	  targetURL = targetURL + params;
	      }
	      else if(!targetURL.contains("?")) 
	      {
	    	  targetURL = targetURL +"?" + params;
	      }
	    }
		 HttpURLConnection urlConnection = (HttpURLConnection) new URL(targetURL).openConnection(); 
		 urlConnection.setRequestMethod("GET");
		 urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		 urlConnection.setRequestProperty("User-Agent", "Zoho");
		 
		 // Set after the defaults, so a caller's header replaces the default Content-Type or
		 // User-Agent of the same name.
		 if(headers != null)
		 {
			 for(Map.Entry<String, String> entry: headers.entrySet())
			 {
				 urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
			 }
		 }
		return urlConnection;
	}
	
	public static String executeISCGet(String targetURL, String params) throws Exception
	{
		return executeGet(targetURL, params, null);
	}
	
	/**
	 * Turns a null byte result into an IOException, then decodes with the platform default
	 * charset.
	 */
	public static String executeGet(String targetURL, String params, Map<String, String> headers) throws Exception
	{
		byte response[] = executeGetBytes(targetURL, params, headers);
		if(response == null)
			throw new IOException("Could not read the response");
		String responseStr = new String(response);
		return responseStr;
	}
	
	public static String executeISCPost(String targetURL, String urlParameters, String encoding, Map<String, String> customHeaders)
	{
		return executeISCPost(targetURL, urlParameters, encoding, "application/x-www-form-urlencoded", customHeaders);
	}
	
	/**
	 * Fixes Content-Language to "en-US" and the content type to form encoding.
	 */
	public static String executeISCPost(String targetURL, String urlParameters)
	{
		return executeISCMethod(targetURL, urlParameters, "en-US", "application/x-www-form-urlencoded", "POST", null);
	}
	
	public static String executeISCPost(String targetURL, String urlParameters, String encoding, String contentType, Map<String, String> customHeaders)
	{
		return executeISCMethod(targetURL, urlParameters, encoding, contentType, "POST", customHeaders);
	}
	
	public static String executeISCMethod(String targetURL, String urlParameters, String encoding, String method, Map<String, String> customHeaders)
	{
		return executeISCMethod(targetURL, urlParameters, encoding, "application/x-www-form-urlencoded", method, customHeaders);
	}
	
	/**
	 * The body is urlParameters as UTF-8, and Content-Length is counted from those same UTF-8
	 * bytes so the two match for non-ASCII text. Any exception, including an error status thrown
	 * by getInputStream, is logged and yields null.
	 */
	public static String executeISCMethod(String targetURL, String urlParameters, String encoding, String contentType, String method, Map<String, String> customHeaders)
	{
		HttpURLConnection conn = null;
	    DataOutputStream wr = null;
	    try 
	    {
		      URL url = new URL(targetURL);
		      conn = (HttpURLConnection) url.openConnection();
		      conn.setRequestMethod(method);
		      conn.setRequestProperty("Content-Type", contentType);
		      if(urlParameters != null)
		      {
		      	conn.setRequestProperty("Content-Length", "" + urlParameters.getBytes(StandardCharsets.UTF_8).length);
		      }
		    
			if(customHeaders != null)
			{
				customHeaders.forEach(conn::setRequestProperty);
			}
		      // Set after customHeaders, so this value replaces any Content-Language a caller
		      // passed.
		      conn.setRequestProperty("Content-Language", encoding);
		      conn.setUseCaches(false);
		      conn.setDoInput(true);
		      conn.setDoOutput(true);
		      // All request properties must be set before this call, because getOutputStream
		      // connects and later setRequestProperty calls are rejected.
		      wr = new DataOutputStream(conn.getOutputStream());
		      if(urlParameters != null)
		      {
		    	  	wr.write(urlParameters.getBytes(StandardCharsets.UTF_8));
		      }
		      wr.flush();
		      wr.close();
		      // Read only after the writer is closed, since reading the reply completes the
		      // request.
		      InputStream is = conn.getInputStream();
		      byte info[] = getAsBytes(is);
		      String responseStr = new String(info);
		      return responseStr;
	    } 
	    catch(Exception e)
	    {
	    	logger.log(Level.SEVERE, "Exception occured while processing the post request {0} ",new String[]{IOUtil.getExceptionAsString(e)});
	    	return null;
	    }
	    finally 
	    {
	      // Closes the writer again on the path where an exception skipped the close above; the
	      // connection is always disconnected.
	      if (wr != null) 
	      {
	        try 
	        {
	          wr.close();
	        } 
	        catch (Exception e) 
	        {
	        	logger.log(Level.SEVERE, "Exception occured while closing the connection object {0} ",new String[]{IOUtil.getExceptionAsString(e)});
			}
	      }
	      if (conn != null) 
	      {
	        conn.disconnect();
	      }
	    }
	}
	
	/**
	 * Strips the context path but keeps its last character. For example, if the context path were
	 * "/ctx/", "/ctx/img/a.png" would become "/img/a.png". A URI containing "libraryitem" also
	 * loses its first character. The cut is at the last '.' anywhere in the path, so "/img/a.png"
	 * ends as "/img/a".
	 */
	public static String getRequestUri(HttpServletRequest req)
	{
		String requestURI = req.getRequestURI();
		if(requestURI.startsWith(BuildConstants.appContextPath))
		{
			requestURI = requestURI.substring(BuildConstants.appContextPath.length() - 1);
		}
		if(requestURI.contains("libraryitem"))
		{
			requestURI = requestURI.substring(1);
		}
		int lastIndex = requestURI.lastIndexOf('.');
		String reqURIWithOutExt = requestURI;
		if(lastIndex != -1)
		{
			reqURIWithOutExt = requestURI.substring(0, lastIndex);
		}
		return reqURIWithOutExt;
	}
	
	/**
	 * Reads one byte per call until end of stream. A null stream gives null, and an IOException is
	 * logged and also gives null. Both streams are closed in finally, so callers must not reuse is
	 * afterwards.
	 */
	private static byte[] getAsBytes(InputStream is) 
	{
	    ByteArrayOutputStream baos = null;
	    try 
	    {
	    	if (is == null) 
	    	{
	            return null;
	        }
	        baos = new ByteArrayOutputStream();
	        int r;
	        while ((r = is.read()) != -1)
	        {
	            baos.write(r);
	        }
	        return baos.toByteArray();
	    } 
	    catch (IOException ex) 
	    {
	        logger.log(Level.SEVERE, "Exception while converting byte array", ex);
	    } 
	    finally 
	    {
	        try 
	        {
	        	if(baos!=null)
	        		baos.close();
	        	if(is != null)
	            	is.close();
	        } 
	        catch (IOException ioe) 
	        {
	            logger.log(Level.SEVERE, "Exception while closing the connection", ioe);
	        }
	    }
	    return null;
	}

	/**
	 * Builds the lookup URL from the IPAddressRegionURL property and writes a serialized
	 * Properties holding the IP as the request body. It then parses the first line of the reply as
	 * JSON. Exceptions are rethrown to the caller after the streams are closed in finally.
	 */
	public static JSONObject getRegionInfo(String ipAddress) throws Exception {
		ObjectOutputStream iout = null;
		org.json.JSONObject jsonObject = null;
		DataInputStream in = null;
		
		String ipAddressRegionURL = ConfigurationUtil.getProperty("IPAddressRegionURL");
		
	    try
		{
			String site = "http://"+ipAddressRegionURL+"/getipinfo?ip="+ipAddress+"&type=json";
			URLWrapper u = new URLWrapper(site);
			
			HttpURLConnection c = u.openURLConnection();
			u.setDoOutput(true);
			u.setDoInput(true);
			u.setUseCaches(false);
			u.setConnectTimeout(1000);
			Properties p = new Properties();
			p.put("ipaddress",ipAddress);
			iout = new ObjectOutputStream(c.getOutputStream());
			iout.writeObject(p);
			iout.flush();
			iout.close();
			in  = new DataInputStream(c.getInputStream());
			// Only the first line is parsed, so a JSON reply spread over several lines would be
			// cut.
			String ipLocString = in.readLine();
			jsonObject = new org.json.JSONObject(ipLocString);
			logger.log(Level.INFO, " getRegionInfo API called : url : {0}, ipinfo : {1}", new String[]{site,jsonObject.toString()});
		}
	    catch(Exception e)
	    {
	    	throw e;
	    }
	    finally
	    {
	        if(iout != null)
	           iout.close();
			if(in != null)
			   in.close();
		}
	    return jsonObject;
	}
	
	/**
	 * Same '?' joining as executeISCGetStream, but the request is built by getUrlWrapper, so the
	 * DomainName check and the default headers apply. The caller must close the returned stream.
	 */
	public static InputStream executeGetStream(String targetURL, String params, String oauthToken  ) throws Exception {
		if (params != null) {
			targetURL = targetURL + "?" + params;
		}
		URLWrapper url = getUrlWrapper(targetURL, oauthToken, null, null);
		HttpURLConnection urlConnection = url.openURLConnection();
		InputStream is = urlConnection.getInputStream();
		return is;
	}
	
	/**
	 * DomainName is split on commas with surrounding spaces dropped, so "a.com , b.com" gives
	 * ["a.com", "b.com"]. validateUrl is true when targetURL contains any entry as a plain
	 * substring. Custom headers are applied last and can replace the defaults; userAgent falls
	 * back to the fixed default value when null.
	 */
	private static URLWrapper getUrlWrapper(String targetURL, String oauthToken, String userAgent,
			Map<String, String> customHeaders) {
		String domainName = Configuration.getString("DomainName");
		String[] array = domainName.split("\\s*,\\s*");
		boolean validateUrl = Arrays.stream(array).parallel().anyMatch(targetURL::contains);
		logger.log(Level.INFO, "url ::: {0}", targetURL);
		URLWrapper url;
		
		if (validateUrl) {
			url = new URLWrapper(targetURL, true);
		} else {
			url = new URLWrapper(targetURL);
		}
		
		url.setRequestMethod("GET");
		url.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		url.setRequestProperty("User-Agent", userAgent != null ? userAgent : "Zoho");
		if (oauthToken != null) {
			url.setRequestProperty("Authorization", "Bearer " + oauthToken);
		}
		if (customHeaders != null) {
			customHeaders.forEach(url::setRequestProperty);
		}
		return url;
	}
	
	/**
	 * Same query-merge rules as getHttpURLConnection, but sent through getUrlWrapper with no token
	 * or headers.
	 */
	public static byte[] executeGetBytes(String targetURL, String params) throws Exception 
	{
	      if (params != null && !params.isEmpty()) 
	      {
	    	  if(targetURL.indexOf("?") > -1 && targetURL.indexOf("=") > -1) 
	    	  {
			    targetURL = targetURL +"&" + params;
	    	  } 
	    	  else if(targetURL.indexOf("?") == targetURL.length() - 1) 
	    	  {
	    		  targetURL = targetURL + params;
	    	  }
	    	  else if(targetURL.indexOf("?") == -1) 
	    	  {
	    		  targetURL = targetURL + "?"+params;
	    	  }
	      }
	      URLWrapper url = getUrlWrapper(targetURL,null, null, null);
	      HttpURLConnection urlConnection = url.openURLConnection();
	      InputStream is = urlConnection.getInputStream();
	      return getAsBytes(is);
	}
	/**
	 * Applies three gates. The declared Content-Type must contain "image/". The declared length
	 * must not exceed the limit. The body actually read is capped just past the limit and checked
	 * again. Any gate failing returns null; network errors throw.
	 */
	public static byte[] executeGetBytesForImages(String imageUrl) throws Exception 
	{
		
	      URLWrapper url = getUrlWrapper(imageUrl,null, null, null);
	      HttpURLConnection urlConnection = url.openURLConnection();
	      String contentType = urlConnection.getContentType();
	      if(contentType == null || !contentType.contains("image/")) {
	    	logger.log(Level.INFO, "invalid image type :{0}", new String[]{contentType});
			return null; 
	      }
	      // getContentLength is -1 when the header is absent or the length does not fit in an int;
	      // that gives a negative size and passes the check below.
	      int contentLengthBytes = urlConnection.getContentLength();
	      // Convert bytes to megabytes
	      double contentLengthMB = contentLengthBytes / (1024.0 * 1024.0);
	      
	      logger.log(Level.INFO, "Content Length in Bytes: :{0}", new String[]{String.valueOf(contentLengthBytes)});
	      logger.log(Level.INFO, "Printing the maxAllowedContentLength :{0}", new String[]{String.valueOf(maxAllowedContentLength)});
	      if(contentLengthMB > maxAllowedContentLength) {
	    	  logger.log(Level.INFO, "Content Length :{0} more than Maximum Size: {1}", new String[]{ String.valueOf(contentLengthMB), String.valueOf(maxAllowedContentLength)});
				return null; 
	      }
	      InputStream is = urlConnection.getInputStream();
	      // The cap is the limit plus one byte, so an oversized or undeclared body stops one byte
	      // past the limit. With the default 500 MB the cap is 524288001 bytes.
	      byte[] bytes = getAsBytes(BoundedInputStream.builder().setInputStream(is).setMaxCount(maxAllowedContentLength * 1024L * 1024L + 1).get());
	      // Catches the bodies the header check let through: 524288001 bytes is about 500.000001
	      // MB, which is over 500, so null is returned.
	      if(bytes != null && bytes.length / (1024.0 * 1024.0) > maxAllowedContentLength) {
	    	  logger.log(Level.INFO, "Content Length :{0} more than Maximum Size: {1}", new String[]{ String.valueOf(bytes.length / (1024.0 * 1024.0)), String.valueOf(maxAllowedContentLength)});
	    	  return null;
	      }
	      return bytes;
	}
	/**
	 * Turns a null byte result into an IOException, then decodes with the platform default
	 * charset.
	 */
	public static String executeGet(String targetURL, String params) throws Exception 
	{
		byte response[] = executeGetBytes(targetURL, params);
		if(response == null)
			throw new IOException("Could not read the response");

		String responseStr = new String(response);
		return responseStr;
	}

	public static String executePost(String targetURL, String urlParameters, String encoding) 
	{
		return executePost(targetURL, urlParameters, encoding, "application/x-www-form-urlencoded", null);
	}
	
	public static String executePost(String targetURL, String urlParameters, String encoding, Map<String, String> customHeaders)
	{
		return executePost(targetURL, urlParameters, encoding, "application/x-www-form-urlencoded", customHeaders);
	}
	
	public static String executePost(String targetURL, String urlParameters, String encoding, String contentType,
			Map<String, String> customHeaders) {
		return executeMethod(targetURL, urlParameters, encoding, contentType, "POST", customHeaders);
	}
	
	public static String executeMethod(String targetURL, String urlParameters, String encoding, String method,
			Map<String, String> customHeaders)
	{	
		return executeMethod(targetURL, urlParameters, encoding,  "application/x-www-form-urlencoded", method, customHeaders);
	}

	/**
	 * A 2xx status reads the input stream; any other status reads the error body and throws it as
	 * an IOException, which the catch below logs. Callers therefore get null both for non-2xx
	 * replies and for transport errors. If the error stream is null, getAsBytes returns null and
	 * building the String fails, which is also caught and yields null.
	 */
	public static String executeMethod(String targetURL, String urlParameters, String encoding, String contentType,
			String method, Map<String, String> customHeaders) {
		HttpURLConnection conn = null;
		try {
			conn = getPostURLConnection(targetURL, urlParameters, encoding, contentType, method, customHeaders);
			int statusCode = conn.getResponseCode();
			logger.log(Level.SEVERE, "Response code for the request is : {0}", statusCode);
			InputStream is = null;
			if (statusCode >= HttpURLConnection.HTTP_OK && statusCode <= 299) {
				is = conn.getInputStream();
			} else {
				is = conn.getErrorStream();
			}
			byte info[] = getAsBytes(is);
			String responseStr = new String(info);
			
			if (statusCode < HttpURLConnection.HTTP_OK || statusCode > 299) {
				// Throw an IOException with the appropriate error details
				logger.log(Level.SEVERE, "Network call failed for targetURL : {0} stausCode {1}, Error Details: {2}", new String[] {targetURL, String.valueOf(statusCode), responseStr.toString()});
				throw new IOException(responseStr.toString());
			}
			return responseStr;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occured while processing the post request {0} ",
					new String[] { IOUtil.getExceptionAsString(e) });
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	public static Map<String, Object> executeISCPOSTStream(String targetURL, String urlParameters, Map<String, String> customHeaders)
	{
		return executeISCPOSTStream(targetURL, urlParameters, "en-US", "application/x-www-form-urlencoded", "POST", customHeaders);
	}
	
	/**
	 * Copies the whole reply into memory and hands back a ByteArrayInputStream, so the body stays
	 * readable after the connection is disconnected in finally. Non-2xx replies return their error
	 * body instead of throwing. The status is stored as a String, and any exception yields null.
	 */
	public static Map<String, Object> executeISCPOSTStream(String targetURL, String urlParameters, String encoding, String contentType, String method, Map<String, String> customHeaders)
	{
		Map<String, Object> responseMap = new HashMap<String, Object>();
		HttpURLConnection conn = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    try 
	    {
	    	URL url = new URL(targetURL);
		    conn = (HttpURLConnection) url.openConnection();
		    conn.setRequestMethod(method);
		    conn.setRequestProperty("Content-Type", contentType);
		    if(urlParameters != null)
		    {
		    	conn.setRequestProperty("Content-Length", "" + urlParameters.getBytes(StandardCharsets.UTF_8).length);
		    }
		    
			if(customHeaders != null)
			{
				customHeaders.forEach(conn::setRequestProperty);
			}
		
		    conn.setRequestProperty("Content-Language", encoding);
		    conn.setUseCaches(false);
		    conn.setDoInput(true);
		    conn.setDoOutput(true);
		    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
		    if(urlParameters != null)
		    {
		    	wr.write(urlParameters.getBytes(StandardCharsets.UTF_8));
		    }
		    wr.flush();
		    wr.close();
		    int statusCode = conn.getResponseCode();
			logger.log(Level.SEVERE, "Response code for the request is : {0}", statusCode);
		    InputStream is = null;
			if(statusCode >= HttpURLConnection.HTTP_OK && statusCode <= 299)
			{
				is = conn.getInputStream();
			}
			else
			{
				is = conn.getErrorStream();
			}
		
			byte[] buffer = new byte[8192];
			// The null check lets a missing error stream produce an empty body instead of failing.
			for (int bytesRead; is != null && (bytesRead = is.read(buffer)) != -1;) 
			{
			    baos.write(buffer, 0, bytesRead);
			}
		
			InputStream newInputStream  = new ByteArrayInputStream(baos.toByteArray());
		    
		    responseMap.put("status", String.valueOf(statusCode));
		    responseMap.put("body", newInputStream);
		    return responseMap;
	    } 
	    catch (Exception e)
	    {
	    	logger.log(Level.SEVERE, "Exception occured while processing the post request {0} ",new String[]{IOUtil.getExceptionAsString(e)});
	    	return null;
	    } 
	    finally 
	    {
	      if (conn != null) 
	      {
	        conn.disconnect();
	      }
	    }
	}
	/**
	 * Opens a GET connection with the same DomainName check and default headers as getUrlWrapper;
	 * the caller reads the reply and disconnects.
	 */
	public static HttpURLConnection getUrlConnection(String targetURL, String accessToken, String userAgent, Map<String, String> headers) throws Exception {
		URLWrapper url = getUrlWrapper(targetURL, accessToken, userAgent, headers);
		HttpURLConnection urlConnection = url.openURLConnection();
		return urlConnection;
	}
	/**
	 * Uses the same DomainName substring check as getUrlWrapper to choose the wrapper constructor.
	 * The body is passed to the wrapper through setPostData rather than written here.
	 * Content-Length is counted with the platform default charset, while the ISC methods count
	 * UTF-8 bytes. Content-Language is set after the custom headers, so it replaces a
	 * caller-supplied one.
	 */
	public static HttpURLConnection getPostURLConnection(String targetURL, String urlParameters, String encoding, 
			String contentType, String method, Map<String, String> customHeaders) throws Exception
	{
		HttpURLConnection conn = null;
		String domainName = Configuration.getString("DomainName");
		String[] array = domainName.split("\\s*,\\s*");
		boolean validateUrl = Arrays.stream(array).parallel().anyMatch(targetURL::contains);
		logger.log(Level.INFO, "url ::: {0}",targetURL);
		URLWrapper url;
		if (validateUrl) {
			url = new URLWrapper(targetURL, true);
		}
		else {
			url = new URLWrapper(targetURL);
		}
			
		url.setRequestMethod(method);
		url.setRequestProperty("Content-Type", contentType);
		if(urlParameters != null)
		{
			url.setRequestProperty("Content-Length", "" + urlParameters.getBytes().length);
		}
		if(customHeaders != null)
		{
			customHeaders.forEach(url::setRequestProperty);
		}
		url.setRequestProperty("Content-Language", encoding);
		url.setUseCaches(false);
		url.setDoInput(true);
		url.setDoOutput(true);
		url.setPostData(urlParameters);
		conn = url.openURLConnection();
		return conn;
	}
	private static final String CONTENT_TYPE = "application/json";
	/**
	 * reqParams may carry accessToken, headers (a JSON object held as a string) and userAgent;
	 * missing keys stay null and add no header. Authorization is tokenType, a space, then the
	 * token, e.g. "Bearer abc". A body is sent as UTF-8 JSON only when requestBody is not null.
	 * The status goes in as an Integer, unlike the String status in the other map results. A null
	 * stream gives an empty RESPONSE.
	 */
	public static Map<String, Object> executeDeleteWithStatus(String targetURL, JSONObject requestBody, String tokenType, JSONObject reqParams) throws Exception
	{
		Map<String, Object> responseMap = new HashMap<String, Object>();
		String accessToken = null, headers= null, userAgent = null;
		if(reqParams != null && reqParams.length() != 0) 
		{
			if(reqParams.has("accessToken"))
			{
				accessToken = reqParams.getString("accessToken");
			}
			if(reqParams.has("headers"))
			{
				headers = reqParams.getString("headers");
			}
			if(reqParams.has("userAgent"))
			{
				userAgent = reqParams.getString("userAgent");
			}
		}
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(targetURL).openConnection();
		urlConnection.setRequestMethod("DELETE");
		urlConnection.setRequestProperty("Content-Type", CONTENT_TYPE);
		if (accessToken != null) 
		{
			urlConnection.setRequestProperty("Authorization", tokenType+" "+accessToken);
		}
		if(userAgent != null)
		{
			urlConnection.setRequestProperty("User-Agent", userAgent);
		}
		if(headers != null)
		{
			JSONObject headerObj = new JSONObject(headers);
			headerObj.keys().forEachRemaining(key -> {
				urlConnection.setRequestProperty(key, headerObj.getString(key));
			});
		}
		if (requestBody != null) {
			urlConnection.setDoOutput(true);
			// Try-with-resources closes the output stream before the status is read, which
			// completes the request body.
			try (OutputStream os = urlConnection.getOutputStream()) {
				byte[] input = requestBody.toString().getBytes("utf-8");
				os.write(input, 0, input.length);
			}
		}
		int statusCode = urlConnection.getResponseCode();
		InputStream is = null;
		if(statusCode >= HttpURLConnection.HTTP_OK && statusCode <= 299)
		{
			is = urlConnection.getInputStream();
		}
		else
		{
			is = urlConnection.getErrorStream();
		}
		responseMap.put("STATUS_CODE", statusCode);
		responseMap.put("RESPONSE", convertStreamToString(is));
		return responseMap;
	}
	
	/**
	 * Decodes with the platform default charset and appends "\n" after every line, so non-empty
	 * output always ends in a newline and CRLF endings become LF. A null stream gives "", and an
	 * IOException is logged and gives null.
	 */
	private static String convertStreamToString(InputStream is) {
		if (is == null) {
			return "";
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			return sb.toString();
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Exception while convertStreamToString :{0}", new String[]{IOUtil.getExceptionAsString(e)});
		}
		return null;
	}
}
