/*
 * Servlet exception that carries a DeltaResponse and a status code for the catcher to read back.
 * The implicit no-arg superclass constructor runs, so no message or cause is set.
 */
package com.zoho.graphics.common.exception;

import com.zoho.collaboration.DeltaResponseProtos;

import javax.servlet.ServletException;

/**
* DeltaException
**/

public class  DeltaException extends ServletException
{
	private DeltaResponseProtos.DeltaResponse deltaResponse = null;

	private int statusCode;

	public DeltaException(DeltaResponseProtos.DeltaResponse deltaResponse, int statusCode)
	{
		this.deltaResponse = deltaResponse;
		this.statusCode = statusCode;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public DeltaResponseProtos.DeltaResponse getDeltaResponse()
	{
		return deltaResponse;
	}


}
