/*
 * Sends an HTTP request through the JDK's HttpURLConnection and returns the status code and body
 * text as a map. sendRequest opens the connection through constructConnection, which adds the
 * query string from getQueryString and copies the headers. For POST, sendRequest then writes the
 * payload as a UTF-8 JSON object. Callers can pass the returned map, with keys "status" and
 * "body", to isErrorResponse.
 */
package com.zoho.graphics.common.util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class HTTPUtil
{
	public static final Logger LOGGER = Logger.getLogger(HTTPUtil.class.getName());
	
	public static Map<String, Object> sendRequest(String endpoint, String method, Map<String, Object> queryParams, Map<String, Object> payload, Map<String, Object> headers) throws Exception
	{
		HttpURLConnection connection = null;
		
		try
		{
			connection = constructConnection(endpoint, method, queryParams, headers);
			
			// Only POST writes a body, so other methods ignore payload. The output flag and
			// content type must be set before getOutputStream opens the connection.
			if(method.equals("POST"))
			{
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				
				try(OutputStream os = connection.getOutputStream())
				{
					os.write(new JSONObject(payload).toString().getBytes(StandardCharsets.UTF_8));
					
					os.flush();
				}
			}
			
			Map<String, Object> response = new HashMap<>();
			
			// getResponseCode sends the request if it has not been sent yet and waits for the
			// reply.
			int statusCode = connection.getResponseCode();
			String content = null;
			
			response.put("status", statusCode);
			// A 2xx body is read from the input stream and any other body from the error stream,
			// so a 404 page still lands under "body".
			if(statusCode >= 200 && statusCode < 300)
				content = IOStreamUtils.getContentAsString(connection.getInputStream(), true);
			else
				content = IOStreamUtils.getContentAsString(connection.getErrorStream(), true);
			
			LOGGER.log(Level.INFO, "Request Sent - URL: {0}, Status Code: {1}", new Object[] { endpoint, statusCode });
			
			response.put("body", content);
			
			return response;
		}
		finally
		{
			// Runs on both return and exception, after the body has already been read.
			if(connection != null)
				connection.disconnect();
		}
	}
	
	private static HttpURLConnection constructConnection(String endpoint, String method, Map<String, Object> queryParams, Map<String, Object> headers) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + "?" + getQueryString(queryParams)).openConnection();
		
		connection.setRequestMethod(method);
		
		if(headers != null)
		{
			for(String headerName : headers.keySet())
			{
				// String.valueOf turns a null value into the text "null".
				String headerValue = String.valueOf(headers.get(headerName));
				
				connection.setRequestProperty(headerName, headerValue);
			}
		}
		
		return connection;
	}
	
	public static String getQueryString(Map<String, Object> queryParams)
	{
		if(queryParams == null)
			return "";
		
		StringBuilder queryString = new StringBuilder();
		
		for(String queryName : queryParams.keySet())
		{
			String queryValue = String.valueOf(queryParams.get(queryName));
							
			// Each value is URL-encoded as UTF-8 and each pair ends with "&", so {q: "a b"} gives
			// "q=a+b&".
			queryString.append(queryName).append("=").append(URLEncoder.encode(queryValue, StandardCharsets.UTF_8)).append("&");
		}
		
		return queryString.toString();
	}
		
	public static boolean isErrorResponse(Map<String, Object> response)
	{
		// Unboxes the "status" value that sendRequest stored, so only codes of 400 or more count
		// as errors.
		int status = (int) response.get("status");
		
		if(status >= 400)
			return true;
		return false;
	}
}
