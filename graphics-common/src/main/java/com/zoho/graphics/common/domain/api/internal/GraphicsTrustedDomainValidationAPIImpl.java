/*
 * Decides whether a URL is trusted by taking its host and looking for an exact match in the
 * comma-separated ALLOWED_SERVER_DOMAINS setting. Only on a miss does it check
 * INTEGRATION_ALLOWED_DOMAINS. dependentParams is ignored.
 */
package com.zoho.graphics.common.domain.api.internal;

import com.zoho.components.server.util.IOUtil;
import com.zoho.conf.Configuration;
import com.zoho.graphics.common.domain.api.EmbedCustomDomainValidationAPI;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GraphicsTrustedDomainValidationAPIImpl implements EmbedCustomDomainValidationAPI {

	private Logger logger = Logger.getLogger(GraphicsTrustedDomainValidationAPIImpl.class.getName());
	@Override
	public boolean isTrustedDomain(String url, Map<String, Object> dependentParams) {
		boolean isAllowedDomain = false;
		// A null or empty URL returns false without reading configuration.
		if (url != null && !url.isEmpty()) {
            try {
            	String allowedOriginListStr = Configuration.getString("ALLOWED_SERVER_DOMAINS");
                // A malformed URL throws into the catch below, which logs it and leaves the result
                // false.
                URL referrerURLObj = new URL(url);
                String domainToValidate = referrerURLObj.getHost();
                if(allowedOriginListStr != null) {
                    List<String> referrerList = Arrays.asList(allowedOriginListStr.split(","));
                    isAllowedDomain = referrerList.contains(domainToValidate);
                }
                
                if (!isAllowedDomain) {
                    String allowedIntegrationDomains = Configuration.getString("INTEGRATION_ALLOWED_DOMAINS");
                    if (allowedIntegrationDomains != null) {
                        List<String> integrationReferrerList = Arrays.asList(allowedIntegrationDomains.split(","));
                        isAllowedDomain = integrationReferrerList.contains(domainToValidate);
                    }
                }
            } catch (Exception ex) {
            	logger.log(Level.SEVERE, "Exception occurred while setting access control origin headers: Referrer : {0}, Exception : {1}", new String[] {url, IOUtil.getExceptionAsString(ex)});
            }
        }
		return isAllowedDomain;
	}

}
