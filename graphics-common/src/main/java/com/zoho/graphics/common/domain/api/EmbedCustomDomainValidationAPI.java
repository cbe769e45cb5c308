/*
 * Declares one check of whether an origin URL counts as trusted.
 */
package com.zoho.graphics.common.domain.api;

import java.util.Map;

public interface EmbedCustomDomainValidationAPI {
	boolean isTrustedDomain(String originHeaderUrl, Map<String, Object> dependentParams);
}
