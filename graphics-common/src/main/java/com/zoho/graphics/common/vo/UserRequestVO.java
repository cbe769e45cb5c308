/*
 * Holds a request's remote IP and user agent; the no-argument constructor leaves both null until
 * the setters run.
 */
package com.zoho.graphics.common.vo;

public class UserRequestVO {

	private String remoteIp = null;
	private String userAgent = null;

	public UserRequestVO() {
	}

	/**
	 * Arguments come IP first, then user agent.
	 */
	public UserRequestVO(String remoteIp, String userAgent) {
		this.userAgent = userAgent;
		this.remoteIp = remoteIp;
	}

	public void setRemoteIp(String rIp) {
		this.remoteIp = rIp;
	}

	public String getRemoteIp() {
		return this.remoteIp;
	}

	public void setUserAgent(String ua) {
		this.userAgent = ua;
	}

	public String getUserAgent() {
		return this.userAgent;
	}
}
