/*
 * Servlet exception that resolves an integer error code to a shared error descriptor and carries
 * an optional cause, parameter name, override message and format arguments. Each shorter
 * constructor passes null for the next missing piece and ends in the full constructor. The getters
 * for message, HTTP status and code read from the resolved descriptor. printStackTrace sends trace
 * output to the class logger instead of standard error.
 */
package com.zoho.graphics.common.exception;

import com.zoho.components.server.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;

public class GraphicsSecurityException extends ServletException
{
    public static Logger logger = Logger.getLogger(GraphicsSecurityException.class.getName());
    private String[] args = null;
    private ErrorObject errObj = null;
    private Throwable ex = null;
    private String paramName = null;
    private String overwriteErrMsg = null;

  
    public GraphicsSecurityException(int errCode, String... args)
    {
    	this(errCode, null, args);
    }

    public GraphicsSecurityException(int errCode, Throwable ex, String... args)
    {
    	this(errCode, ex, null, args);
    }
    
    public GraphicsSecurityException(int errCode,  Throwable ex, String paramName, String... args)
    {
    	this(errCode, ex, paramName, null, args);
    }
    
    /**
     * Looks in the product-specific errorMsgs table before commonErrorMsgs, so a code present in
     * both resolves to the product entry. errObj stays null if neither table holds the code.
     */
    public GraphicsSecurityException(int errCode,  Throwable ex, String paramName, String overwriteErrMsg, String... args)
    {
        this.args = args;
        if (ErrorMessages.errorMsgs.containsKey(errCode))
        {
            this.errObj = ErrorMessages.errorMsgs.get(errCode);
        }
        else if (ErrorMessages.commonErrorMsgs.containsKey(errCode))
        {
            this.errObj = ErrorMessages.commonErrorMsgs.get(errCode);
        }
        this.ex = ex;
        this.paramName = paramName;
        this.overwriteErrMsg = overwriteErrMsg;
    }

    
    public String getErrMsg()
    {
        return this.errObj.getErrMsg();
    }

    public int getHttpStatusCode()
    {
        return errObj.getHttpStatusCode();
    }

    public int getErrorCode()
    {
        return errObj.getErrorCode();
    }
  
    /**
     * Logs at INFO instead of printing: the wrapped cause's trace when one was given, otherwise
     * this exception's own trace.
     */
    @Override
    public void printStackTrace()
    {
        
      	if(this.ex != null){
      		String expString =   IOUtil.getExceptionAsString(this.ex);
            logger.log(Level.INFO, "Exception : {0} ", new Object[]{expString});
      	}        
      	else{
      		ByteArrayOutputStream bs = null;
	        PrintStream ps = null;
	        try
	        {
	            // This exception's trace is written into an in-memory buffer through a PrintStream
	            // so that it can be logged as one string.
	            bs = new ByteArrayOutputStream();
	            ps = new PrintStream(bs);
	            super.printStackTrace(ps);
	        }
	        catch (Exception e)
	        {
                logger.log(Level.INFO, "Exception: {0} ", new Object[]{IOUtil.getExceptionAsString(e)});
	        }
	        finally
	        {
	            if (bs != null)
	            {
	                try
	                {
	                    bs.close();
	                }
	                catch (Exception ex)
	                {
                        logger.log(Level.INFO, "Exception: {0} ", new Object[]{IOUtil.getExceptionAsString(ex)});
	                }
	            }
	            if (ps != null)
	            {
	                try
	                {
	                    ps.close();
	                }
	                catch (Exception ex)
	                {
                        logger.log(Level.INFO, "Exception: {0} ", new Object[]{IOUtil.getExceptionAsString(ex)});
	                }
	            }
	        }
            // Reading bs after it is closed still works, because closing a ByteArrayOutputStream
            // leaves its contents available.
            logger.log(Level.INFO, "Exception : {0}", bs.toString());
      	}
    }

	public String getParamName() {
		return paramName;
	}
	
	public String getOverWriteErrMsg() {
		return overwriteErrMsg;
	}

	public String[] getArgs() {
		return args;
	}
}
