package com.zoho.graphics.common.domain;

import com.adventnet.mfw.bean.BeanUtil;
import com.zoho.graphics.common.domain.api.EmbedCustomDomainOperationAPI;
import com.zoho.graphics.common.domain.api.EmbedCustomDomainValidationAPI;

public class EmbedCustomDomainAPIFactory {

	private static  EmbedCustomDomainAPIFactory apiFactory = null;
	private final String  graphicsTrustedDomainValidationAPIImplStr    = "com.zoho.graphics.common.domain.api.internal.GraphicsTrustedDomainValidationAPIImpl";
	private final String  iamTrustedDomainValidationAPIImplStr         = "com.zoho.graphics.common.domain.api.internal.IAMTrustedDomainValidationAPIImpl";
	
	/**
	 * This constant is a servicetype used to construct the embed custom domain validation API for graphics service.
	 */
	public static final int GRAPHICS_DOMAIN_VALIDATION_API = 0;
	
	/**
	 * This constant is a servicetype used to construct the embed custom domain validation API for IAM service.
	 */
	public static final int IAM_DOMAIN_VALIDATION_API = 1;
	
	/**
	 * The factory holds only constant class names, so any instance it returns behaves the same for
	 * every caller.
	 */
	public static EmbedCustomDomainAPIFactory getInstance() {
		if(apiFactory == null) {
			apiFactory = new EmbedCustomDomainAPIFactory();
		}
		return apiFactory;
	}
	
	/**
	 * Validation implementations are loaded by class name and built anew on every call, so each
	 * needs a public no-argument constructor.
	 */
	public EmbedCustomDomainValidationAPI getEmbedCustomDomainValidationAPI(int serviceType) throws Exception {
		String domainAPIClass = null;
		switch(serviceType)
		{
			case GRAPHICS_DOMAIN_VALIDATION_API:
				domainAPIClass = graphicsTrustedDomainValidationAPIImplStr;
				break;
			case IAM_DOMAIN_VALIDATION_API:
				domainAPIClass = iamTrustedDomainValidationAPIImplStr;
				break;
			
		}

		// Any serviceType other than the two constants leaves domainAPIClass null, and
		// Class.forName then throws.
		return (EmbedCustomDomainValidationAPI) Class.forName(domainAPIClass).newInstance();
	}
	

	public EmbedCustomDomainOperationAPI getEmbedCustomDomainOperationAPI() throws Exception {
		// The bean must be registered under this exact name and implement
		// EmbedCustomDomainOperationAPI, or the cast fails.
		return (EmbedCustomDomainOperationAPI)BeanUtil.lookup("EmbedCustomDomainOperationAPI");
	}
}
