/*
 * Holds one error entry built by ErrorMessages from an XML element: numeric code, message, string
 * key and HTTP status. The constructor always replaces the initial 200 status.
 */
package com.zoho.graphics.common.exception;

/**
* ErrorObject
**/
public class  ErrorObject 
{
	private int errorCode = -1;

	public int getErrorCode()
	{
		return errorCode;
	}

	private String errMsg = null;
	public String getErrMsg()
	{
		return errMsg;
	}

	private int httpStatusCode = 200;

	public int getHttpStatusCode()
	{
		return httpStatusCode;
	}

	private String errStr = null;
	public String getErrorObjectStr()
	{
		return errStr;
	}

	public ErrorObject(int errorCode,String errMsg,String errStr,int httpStatusCode)
	{
		this.errorCode = errorCode;
		this.errMsg = errMsg;
		this.errStr = errStr;
		this.httpStatusCode = httpStatusCode;
	}
}
