/*
 * Integer codes for shared components. Several names repeat ones in ErrorCode with different
 * values, for example INVALID_DELTA_VERSION is 8003 here and 3904 there, so the two constants are
 * not interchangeable.
 */
package com.zoho.graphics.common.exception;

/**
* CommonErrorCode
**/

public class  CommonErrorCode 
{
	public static final int GENERAL_FAILURE=3500;
	public static final int ERROR_ON_ENCRYPTION =4000 ;
	public static final int INVALID_FILE = 3907;
	public static final int INVALID_PROTO_MESSAGE = 7501;
	public static final int DELTA_ALREADY_RECEIVED = 8000;
	public static final int HAZELCAST_NOT_RUNNING = 8001;
	public static final int NO_VERSION_MAP = 8002;
    public static final int INVALID_DELTA_VERSION = 8003;
    public static final int MAX_DELTA_TRANSFORM_LIMIT = 8004;
    public static final int DELTA_STORE_ERROR = 8005;
    public static final int DELTA_COMPOSE_ERROR = 8006;
}
