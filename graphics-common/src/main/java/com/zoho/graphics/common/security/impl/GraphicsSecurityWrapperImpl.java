/*
 * Signs on behalf of the service through SecurityUtil and reads the MDM token header from the HTTP
 * request that SecurityUtil gives for the current call. The two methods do not depend on each
 * other and keep no state except a logger.
 */
package com.zoho.graphics.common.security.impl;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.security.SecurityWrapperAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class GraphicsSecurityWrapperImpl implements SecurityWrapperAPI
{
	private Logger logger = Logger.getLogger(GraphicsSecurityWrapperImpl.class.getName());
	
	@Override
    public String getServiceSignature() throws Exception
    {
	    return SecurityUtil.sign();
    } 
    
	@Override
	public String getMdmToken() throws Exception {
		String mdmToken = null;
		try
		{
			// A null request or an absent header leaves the result null instead of failing.
			HttpServletRequest request = SecurityUtil.getCurrentRequest();
			if (request != null)
			{
				mdmToken = request.getHeader("X-MDM-Token");

				if (mdmToken != null)
				{
					// Only the token's length is logged, so the token value itself stays out of
					// the log.
					logger.log(Level.INFO, "Setting mdm token : {0}", new String[] { String.valueOf(mdmToken.length()) });
				}
			}

		}
		catch (Exception exp)
		{
			// Any failure is logged and swallowed, so the method returns the token if it was
			// already read, and null otherwise.
			logger.log(Level.SEVERE, "Exception occured while setting the mdm token. Expection = {0}", new String[] { IOUtil.getExceptionAsString(exp) });
		}
		
		return mdmToken;

	}
}
