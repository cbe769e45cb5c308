/*
 * Returns the configured earoauthtoken property to the preview engine as the kms_token field of a
 * JSON object. If that property is null, org.json's put drops the key and the body is just {}.
 */
package com.zoho.graphics.common.previewengine.servlet;

import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.util.ConfigurationUtil;
import com.zoho.graphics.common.util.ResponseUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class PreviewKMSTokenServlet extends HttpServlet {
	private static Logger logger=Logger.getLogger(PreviewKMSTokenServlet.class.getName());
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
        		JSONObject resp=new JSONObject();
        		resp.put("kms_token", ConfigurationUtil.getProperty("earoauthtoken"));
        		ResponseUtil.writeResponse(response, resp.toString());
        } catch (Exception e) {
        	// Errors are logged only, and the response is left as it was.
        	logger.log(Level.SEVERE, "Exception in PreviewKMSTokenServlet :: {0}", new String[]{IOUtil.getExceptionAsString(e)});
        }
	}
}
