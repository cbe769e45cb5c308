/*
 * Writes HTTP servlet responses and sets their headers. Bodies go out as JSON text, protobuf
 * messages or an in-memory zip archive, and the headers cover caching, CORS, HSTS, Last-Modified,
 * Content-Disposition, redirects and Content-Security-Policy. Every method is static and keeps no
 * state apart from the shared logger, so callers combine them per request. Headers must be set
 * before the body is written, because a committed response ignores later header changes. The CSP
 * directives and report URI are read from configuration keys on every call, and the per-request
 * nonce comes from the security request wrapper.
 */
package com.zoho.graphics.common.util;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.show.protobuf.Message;
import com.zoho.components.server.util.IOUtil;
import com.zoho.conf.Configuration;
import com.zoho.graphics.common.exception.CommonErrorCode;
import com.zoho.graphics.common.exception.GraphicsSecurityException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUtil {

	public static Logger logger = Logger.getLogger(ResponseUtil.class.getName());
	
	/**
	 * These values are passed as cacheType to setCacheHeaders, where they become the first token
	 * of Cache-Control.
	 */
	public static final String CACHE_TYPE_PUBLIC = "public";
	public static final String CACHE_TYPE_PRIVATE = "private";
	public static final String CACHE_TYPE_NO_STORE = "no-store";
	
	public static void writeResponse(HttpServletResponse response, Collection info)  throws Exception
	{
		// A null collection still produces valid JSON, an empty array.
		String responseStr = "[]";
		if (info != null) {
			responseStr = JSONUtil.toJSONString(info);
		}
		writeResponse(response, responseStr);
	}

	/**
	 * The content type defaults to application/json; the body is encoded as UTF-8, but no charset
	 * is added to the content type.
	 */
	public static boolean writeResponse(HttpServletResponse response, String str) {
		return writeResponse(response, str,"application/json");
	}

	public static boolean writeResponse(HttpServletResponse response, String str, String contentType) {
		try {
			response.setContentType(contentType);		
			// Any failure, such as a null str or a closed stream, is swallowed and shows only as
			// the false return value.
			response.getOutputStream().write(str.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (Exception exp) {
			return false;
		}
	}

	/**
	 * The message is serialised straight to the output stream without setting a content type; any
	 * failure returns false.
	 */
	public static boolean writeResponse(HttpServletResponse response, Message msg) {
		try {
			msg.writeTo(response.getOutputStream());
			return true;
		} catch (Exception exp) {
			return false;
		}
	}
	
	/**
	 * The shorter overloads fill in addNoCache=false and cacheType=private as needed, and each
	 * ends in the four-argument form.
	 */
	public static void setCacheHeaders(HttpServletResponse response, long expires) throws Exception
	{
		setCacheHeaders(response, expires, false, CACHE_TYPE_PRIVATE);
	}
	
	public static void setCacheHeaders(HttpServletResponse response, long expires, boolean addNoCache) throws Exception
	{
		setCacheHeaders(response, expires, addNoCache, CACHE_TYPE_PRIVATE);
	}
	
	public static void setCacheHeaders(HttpServletResponse response, long expires, String cacheType) throws Exception
	{
		setCacheHeaders(response, expires, false, cacheType);
	}
	
	/**
	 * expires is in seconds and feeds both headers: expires=3600, addNoCache=true and cacheType
	 * "public" give Cache-Control "public, max-age=3600, no-transform, no-cache" and an Expires
	 * date one hour from now in GMT.
	 */
	public static void setCacheHeaders(HttpServletResponse response, long expires, boolean addNoCache, String cacheType) throws Exception
	{
		SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'");
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Seconds are turned into milliseconds before being added to the current time, and the
		// arithmetic stays in long.
		String expireSting = df.format(System.currentTimeMillis() + expires * 1000);
		response.setHeader("Expires",expireSting);
		
		String maxAge = ", max-age="+expires+", no-transform";
		if(addNoCache)
		{
			maxAge = maxAge + ", no-cache";
		}

		response.setHeader("Cache-Control", cacheType+maxAge );
		response.setHeader("Pragma", CACHE_TYPE_PRIVATE);
		logger.log(Level.INFO,"ResponseHeader ImageAction : {0}", new String[]{String.valueOf(response.getHeader("Cache-Control"))});
	}
	
	/**
	 * The scheme and host of the given URL are taken as the allowed origin as they are; the port
	 * and path are dropped. A URL that fails to parse is logged and sets no headers.
	 */
	public static void setAccesControlOriginHeaders(HttpServletResponse response, String referrerURL)
	{
		try {
			if(referrerURL != null){
				URI uri = new URI(referrerURL);
				String origin = uri.getScheme()+"://"+uri.getHost();
				response.setHeader( "Access-Control-Allow-Origin",origin);
				response.setHeader( "Access-Control-Allow-Credentials", "true");
				response.setHeader( "Vary", "Origin" );
			}
			else
			{
				logger.log(Level.INFO,"Origin to be set in header is NULL");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Exception while parsing origin url : {0}",new String[]{referrerURL});
		}
	}

	/**
	 * Passes the request's Referer header and scheme to getAccesControlOriginHeaders and copies
	 * each returned entry onto the response; an empty result sets nothing. Errors are logged, not
	 * thrown.
	 */
	public static void setAccesControlOriginHeaders(HttpServletRequest request,HttpServletResponse response, String allowedOriginOld) throws Exception
	{
		try
		{
			JSONObject headerMap = getAccesControlOriginHeaders(request.getHeader("referer"),request.getScheme(),allowedOriginOld);
			Iterator iterator = headerMap.keys();
			String key;
			while(iterator.hasNext()){
				key = (String)iterator.next();
				response.setHeader(key,headerMap.get(key).toString());
			}
		} catch(Exception ex){
			logger.log(Level.SEVERE,"Exception occurred while setting access control origin headers: {0}", IOUtil.getExceptionAsString(ex));
		}
	}
	
	public static JSONObject getAccesControlOriginHeaders(String referer,String scheme,String allowedOriginOld)
	{
		JSONObject headerMap = new JSONObject();
		if(referer != null && !referer.equals("")) {
			try {
				URL referrerURL = new URL(referer);
				referer = referrerURL.getHost();
				String allowedOriginNew = allowedOriginOld;
				List<String> referrerList = Arrays.asList(allowedOriginNew.split(","));
				String allowedOrigin = null;
				if(referrerList.contains(referer)){
					allowedOrigin = referer;
				}
				if(allowedOrigin != null){
					// The scheme comes from the caller, not from the referer, and the referer's
					// port is not carried over.
					allowedOrigin = scheme+"://"+allowedOrigin;
					headerMap.put( "Access-Control-Allow-Origin",allowedOrigin);
					headerMap.put( "Access-Control-Allow-Credentials", "true");
					headerMap.put( "Vary", "Origin" );
				}

			} catch(Exception ex){
				logger.log(Level.SEVERE,"Exception occurred while setting access control origin headers: {0}", IOUtil.getExceptionAsString(ex));
			}
		}
		return  headerMap;
	}

	public static void setHSTSHeaders(HttpServletResponse response) throws Exception
	{
		// A fixed max-age of 63072000 seconds, which is 730 days, with no includeSubDomains.
		response.setHeader("Strict-Transport-Security", "max-age=63072000");
	}
	
	/**
	 * Reports the error only through two custom headers. The status line is not changed;
	 * httpStatus is just copied into x-http_status. With errorCode 5 and desc "bad",
	 * x-customheader holds a JSON object with error-code "5" and description "bad".
	 */
	public static void setUDServerErrorResponseHeaders(int errorCode,String desc,int httpStatus,HttpServletResponse response)
	{
		JSONObject responseError = new JSONObject();
		try
		{
			responseError.put("error-code", String.valueOf(errorCode));
			responseError.put("description", desc);
		}
		catch(JSONException e)
		{
			// If a put fails, the header is still sent with whatever keys were added.
			logger.log(Level.SEVERE, "Getting JSONException :::"+IOUtil.getExceptionAsString(e));
		}

		response.setHeader("x-http_status",String.valueOf(httpStatus));
		response.setHeader("x-customheader", responseError.toString());
	}

	/**
	 * The type is always inline. The name is URL-encoded as UTF-8, and then the "+" that encoding
	 * uses for spaces turns back into spaces; a literal plus was already encoded as %2B, so it is
	 * untouched. For "my file.pdf", Firefox gets inline;filename*=UTF-8''my%20file.pdf, MSIE gets
	 * inline;filename="my%20file.pdf", and other agents get inline;filename="my file.pdf".
	 */
	public static String getContentDisposition(String useragent, String filename)
	{
		String type = "inline";
		String charset = "UTF-8";
		String encodedFileName = filename;
		try {
			encodedFileName = URLEncoder.encode(filename, charset);
		} catch (UnsupportedEncodingException e) {
			logger.log(Level.WARNING, "Exception while encoding the document", e);
		}
		encodedFileName = encodedFileName.replace("+", " ");
		// A null user agent falls through to the Firefox branch.
		if(useragent != null && useragent.indexOf("Firefox") == -1)//No I18N
		{
			if(useragent != null && useragent.indexOf("MSIE") != -1)//No I18N
			{
				String ieEncodedFileName = encodedFileName.replace(" ", "%20");
				return type + ";filename=\""+ieEncodedFileName+"\"";
			}
			/**
			 * Other than IE and Firefox.
			 */
			return type + ";filename=\"" + encodedFileName + "\"";//No I18N
		}
		else //for firefox
		{
			return type + ";filename*=UTF-8''" + encodedFileName.replace(" ", "%20");//No I18N
		}
	}
	
	/**
	 * Builds the whole archive in memory from dataMap through IOStreamUtils.addEntry, then sends
	 * it with an exact Content-Length.
	 */
	public static void writeAsAZipFile(HttpServletResponse response, Map<Object, InputStream> dataMap) throws Exception{
		response.setContentType("application/zip");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(bos);
			IOStreamUtils.addEntry(zos, dataMap);
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"Exception populateZip {0}",IOUtil.getExceptionAsString(ex));
			throw ex;
		} 
		finally {
			// The zip stream must be closed before the buffer is read, since closing writes the
			// archive's trailing directory; errors on close are only logged.
			if (zos != null) {
				try {
					zos.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception: {0} ", new Object[] { IOUtil.getExceptionAsString(e) });
				}
			}
			try {
				bos.close();
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception: {0} ", new Object[] { IOUtil.getExceptionAsString(e) });
			}
		}
		// An empty buffer means nothing was written, and it becomes an INVALID_FILE error instead
		// of an empty download.
		if(bos.size() > 0)
		{
			response.setContentLength(bos.toByteArray().length);
			OutputStream out = response.getOutputStream();
			IOStreamUtils.write(bos.toByteArray(), out);
		}
		else
		{
			logger.log(Level.SEVERE,"File stream is empty or null");
			throw new GraphicsSecurityException(CommonErrorCode.INVALID_FILE);
		}
	}
	
	/**
	 * Formats epoch milliseconds as an HTTP date in GMT (day of month without a leading zero),
	 * sets it as Last-Modified and returns the same string.
	 */
	public static String setLastModifiedTime(HttpServletResponse response, long lastModified){
		SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'");
		Date lastModifiedDate = new Date(lastModified);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		String lastModifiedTime = df.format(lastModifiedDate);
		response.setHeader("Last-Modified", lastModifiedTime);
		return lastModifiedTime;
	}
	
	/**
	 * Logs the target and the failure before rethrowing, so callers still receive the IOException.
	 */
	public static void redirectResponse(HttpServletResponse response, String redirectUrl) throws IOException {
		try {
			response.sendRedirect(redirectUrl);
		} catch (IOException ioException) {
			logger.log(Level.SEVERE, " Exception while redirecting to url : {0}, {1}", new String[] { redirectUrl, IOUtil.getExceptionAsString(ioException) });
			throw ioException;
		}
	}
	
	/**
	 * Assembles the policy from configuration keys in a fixed order; a key with no value leaves
	 * its directive out. Each directive ends in "; ", which lets the other overload append
	 * report-uri directly. In the four script and style directives, ${csp_nonce} is replaced by
	 * the request's nonce, so "'nonce-${csp_nonce}'" with nonce abc becomes "'nonce-abc'".
	 */
	public static void setContentSecurityPolicyHeader(HttpServletRequest request, HttpServletResponse response, boolean reportOnly) {
		StringBuilder cspHeaderObj = new StringBuilder();
		String cspNonce = SecurityRequestWrapper.getInstance(request).getCSPNonce();
		String defaultSrcDir = Configuration.getString("CSP_DEFAULT_SRC_DIR");
		if (defaultSrcDir != null) {
			cspHeaderObj.append("default-src ").append(defaultSrcDir).append("; ");
		}
		String scriptSrcDir = Configuration.getString("CSP_SCRIPT_SRC_DIR");
		if (scriptSrcDir != null) {
			if (scriptSrcDir.contains("${csp_nonce}")) {
				scriptSrcDir = scriptSrcDir.replace("${csp_nonce}", cspNonce);
			}
			cspHeaderObj.append("script-src ").append(scriptSrcDir).append("; ");
		}
		String scriptSrcElem = Configuration.getString("SCRIPT_SRC_ELEM");
		if (scriptSrcElem != null) {
			if(scriptSrcElem.contains("${csp_nonce}")) {
				scriptSrcElem = scriptSrcElem.replace("${csp_nonce}", cspNonce);
			}
			cspHeaderObj.append("script-src-elem ").append(scriptSrcElem).append("; ");
		}
		String styleSrcDirElem = Configuration.getString("STYLE_SRC_ELEM");
		if (styleSrcDirElem != null) {
			if(styleSrcDirElem.contains("${csp_nonce}")) {
				styleSrcDirElem = styleSrcDirElem.replace("${csp_nonce}", cspNonce);
			}
			cspHeaderObj.append("style-src-elem ").append(styleSrcDirElem).append("; ");
		}
		String styleSrcDir = Configuration.getString("CSP_STYLE_SRC_DIR");
		if (styleSrcDir != null) {
			if(styleSrcDir.contains("${csp_nonce}")) {
				styleSrcDir = styleSrcDir.replace("${csp_nonce}", cspNonce);
			}
			cspHeaderObj.append("style-src ").append(styleSrcDir).append("; ");
		}
		String fontSrcDir = Configuration.getString("CSP_FONT_SRC_DIR");
		if (fontSrcDir != null) {
			cspHeaderObj.append("font-src ").append(fontSrcDir).append("; ");
		}
		String imgSrcDir = Configuration.getString("CSP_IMG_SRC_DIR");
		if (imgSrcDir != null) {
			cspHeaderObj.append("img-src ").append(imgSrcDir).append("; ");
		}
		String frameSrcDir = Configuration.getString("CSP_FRAME_SRC_DIR");
		if (frameSrcDir != null) {
			cspHeaderObj.append("frame-src ").append(frameSrcDir).append("; ");
		}
		String frameAns = Configuration.getString("FRAME_ANCESTOR");
		if (frameAns != null) {
			cspHeaderObj.append("frame-ancestors ").append(frameAns).append("; ");
		}
		String connectSrcDir = Configuration.getString("CSP_CONNECT_SRC_DIR");
		if (connectSrcDir != null) {
			cspHeaderObj.append("connect-src ").append(connectSrcDir).append("; ");
		}
		String workerSrcDir = Configuration.getString("CSP_WORKER_SRC_DIR");
		if (workerSrcDir != null) {
			cspHeaderObj.append("worker-src ").append(workerSrcDir).append("; ");
		}
		String mediaSrcDir = Configuration.getString("CSP_MEDIA_SRC_DIR");
		if (mediaSrcDir != null) {
			cspHeaderObj.append("media-src ").append(mediaSrcDir).append("; ");
		}
		// Exposes the nonce as the request attribute CSP_NONCE for code that runs later in the
		// same request.
		if (cspNonce != null) {
			request.setAttribute("CSP_NONCE", cspNonce);
		}
		setContentSecurityPolicyHeader(response, reportOnly, cspHeaderObj.toString());
	}
	
	/**
	 * Report-only mode changes the header name and appends report-uri when it is configured;
	 * enforcing mode sends cspValue unchanged. If every directive was absent, the header is still
	 * set, with an empty value.
	 */
	public static void setContentSecurityPolicyHeader(HttpServletResponse response, boolean reportOnly, String cspValue) {
		String headerName;
		if (reportOnly) {
			headerName = "Content-Security-Policy-Report-Only";
			String reportUri = Configuration.getString("CSP_REPORT_URI");
			if(reportUri != null) {
				cspValue += "report-uri " + reportUri;
			}
		} else {
			headerName = "Content-Security-Policy";
		}
		response.setHeader(headerName, cspValue);
	}
	
}
