/*
 * Contract for getting a service signature and the caller's MDM token.
 */
package com.zoho.graphics.common.security;

public interface SecurityWrapperAPI {
	
    String getServiceSignature() throws Exception;

    public String getMdmToken() throws Exception;

}
