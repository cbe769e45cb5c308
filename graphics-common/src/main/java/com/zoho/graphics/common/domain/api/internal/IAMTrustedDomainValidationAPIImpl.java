/*
 * Trusts a URL if IAM trusts it globally, or, failing that, if IAM trusts it for the user whose id
 * is in dependentParams.
 */
package com.zoho.graphics.common.domain.api.internal;

import com.adventnet.iam.IAMUtil;
import com.zoho.graphics.common.domain.api.EmbedCustomDomainValidationAPI;

import java.util.Map;

public class IAMTrustedDomainValidationAPIImpl implements EmbedCustomDomainValidationAPI{

	@Override
	public boolean isTrustedDomain(String url, Map<String, Object> dependentParams) {
		boolean isUserTrustedDomain = false;
		boolean isTrustedDomain = isTrustedDomain(url);
		// The per-user check needs a non-null dependentParams here, and the userId value must be a
		// Long: an Integer fails the cast and a null fails unboxing.
		if(!isTrustedDomain && url != null && dependentParams.containsKey("userId")) {
			long zuid = (Long) dependentParams.get("userId");
			isUserTrustedDomain = isTrustedDomainForUser(zuid, url);
		}
		return isUserTrustedDomain || isTrustedDomain;
	}
	
	private boolean isTrustedDomain(String domainToValidate) {
		return IAMUtil.isTrustedDomain(domainToValidate);
	}
	
	private boolean isTrustedDomainForUser(long userId, String domainToValidate) {
		return IAMUtil.isTrustedDomain(userId, domainToValidate);
	}
}
