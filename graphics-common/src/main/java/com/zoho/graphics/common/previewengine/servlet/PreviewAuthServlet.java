/*
 * Answers the preview engine's authorization callback with a JSON verdict for a file. The verdict
 * is built entirely from request attributes, which must already be set on the request before doGet
 * runs. The fileId parameter is only logged. The response reports read permission, the owning
 * space and, when known, domain validity.
 */
package com.zoho.graphics.common.previewengine.servlet;

import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.util.ResponseUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class PreviewAuthServlet extends HttpServlet {
	private static final String FILEID_REQUEST_PARAM = "fileId";
	private static final String AUTH_RESPONSE_FIELD = "IsAuthorized";
	private static final String OWNER_RESPONSE_FIELD = "Owner";
	private static final String DOMAIN_RESPONSE_FIELD = "IsValidDomain";
	private static final Logger LOGGER = Logger.getLogger(PreviewAuthServlet.class.getName());

	public void doGet(HttpServletRequest request, HttpServletResponse response) {
        try{
            long startTime = System.currentTimeMillis();
            String fileId = request.getParameter(FILEID_REQUEST_PARAM);
            LOGGER.log(Level.INFO,"Zoho Viewer authorization request, FileId:{0}",new Object[]{fileId});
            // A missing CAN_READ attribute means not authorized; a non-Boolean value throws
            // ClassCastException, which the catch below handles.
            boolean canRead = request.getAttribute("CAN_READ") != null && (boolean)request.getAttribute("CAN_READ");
            String spaceId = request.getAttribute("SPACE_ID") != null ? String.valueOf(request.getAttribute("SPACE_ID")) : null;                        
            JSONObject responseJobj = new JSONObject();
            responseJobj.put(AUTH_RESPONSE_FIELD, canRead);
            // With no SPACE_ID attribute, the value is null, and org.json's put removes the key,
            // so Owner is left out instead of being sent as null.
            responseJobj.put(OWNER_RESPONSE_FIELD, spaceId);
            // IsValidDomain appears only when the attribute was set, so the engine can tell
            // "unknown" apart from false.
            if(request.getAttribute("IS_VALID_DOMAIN") != null)
            	responseJobj.put(DOMAIN_RESPONSE_FIELD, (boolean) request.getAttribute("IS_VALID_DOMAIN"));
            ResponseUtil.writeResponse(response, responseJobj.toString());
            LOGGER.log(Level.INFO, "Authorization Response: {0}", new String[]{responseJobj.toString()});
            // The measured time includes writing the response.
            long endTime = System.currentTimeMillis();
            long timeTaken = endTime - startTime;
            LOGGER.log(Level.INFO, "Authorization time taken(ms): {0}", new String[]{String.valueOf(timeTaken)});
        } catch (Exception e) {
            // Failures are only logged; nothing is written to the response here.
            LOGGER.log(Level.SEVERE, "Exception while authorizing preview/thumbnail request :: {0}",new String[]{IOUtil.getExceptionAsString(e)});
        }
	}
}
