/*
 * Mutable holder for one request's document context code, user context code and optional user
 * request details, as stored per thread by ApplicationContext. The single-argument constructor
 * gives both codes the same value, so new ContextObject(7) reports 7 for each.
 */
package com.zoho.graphics.common.server;

import com.zoho.graphics.common.vo.UserRequestVO;

public class ContextObject {
	
	private int documentContext = -1;
	
	private int userContext = -1;
	
	/**
	 * Stays null until setUserRequestDetails is called, because neither constructor sets it.
	 */
	private UserRequestVO userRequestDetails = null;

	public ContextObject(int documentContext, int userContext)
	{
		this.documentContext = documentContext;
		this.userContext = userContext;
	}
	
	public ContextObject(int context)
	{
		this.documentContext = context;
		this.userContext = context;
	}
	
	public int getDocumentContext() {
		return documentContext;
	}

	public void setDocumentContext(int documentContext) {
		this.documentContext = documentContext;
	}

	public int getUserContext() {
		return userContext;
	}

	public void setUserContext(int userContext) {
		this.userContext = userContext;
	}
	
	public void setUserRequestDetails( UserRequestVO userRequestDetails ) {
		this.userRequestDetails = userRequestDetails;
	}
	
	public UserRequestVO getUserRequestDetails() {
		return userRequestDetails;
	}
}
