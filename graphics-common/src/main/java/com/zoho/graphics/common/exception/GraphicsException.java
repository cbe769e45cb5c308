/*
 * Unchecked exception that carries an error code and a description, joined as "code: description"
 * for its message, plus one shared instance for socket timeouts.
 */
package com.zoho.graphics.common.exception;

public class GraphicsException extends RuntimeException {

	private String errCode;
	private String errDesc;
	
	public GraphicsException(String errCode, String errDesc) {
		super(errCode + ": " + errDesc);
		this.errCode = errCode;
		this.errDesc = errDesc;
	}

	public static final GraphicsException SOCKET_TIMEOUT = new GraphicsException("ERR_SOCKET_TIMEOUT", "Socket Timeout Exception");
}
