package com.zoho.graphics.common.domain;

/**
 * This enum is used to participates as a state of the embed custom domain.
 */
public enum DomainState {

	/**
	 * This state denotes the custom domain is approved.
	 */
	APPROVED(0 , "APPROVED"),
	
	/**
	 * This state denotes the custom domain is rejected.
	 */
	REJECTED(1, "REJECTED"),
	
	/**
	 * This state denotes the custom domain is pending for approval.
	 */
	PENDING(2, "PENDING"),
	
	/**
	 * This state denotes the custom domain is untrusted.
	 */
	UNTRUSTED(3, "UNTRUSTED"),
	
	;
	
	/**
	 * stateType is a numeric code from 0 to 3, and description repeats the constant's name, e.g.
	 * PENDING carries 2 and "PENDING".
	 */
	final int stateType;
	final String description;
	
	private DomainState(int state, String description) {
		this.stateType = state;
		this.description = description;
	}
	
	public int getStateType() {
		return this.stateType;
	}
	
	public String getDescription() {
		return this.description;
	}
}
