package com.zoho.graphics.common.db.util;

/**
 * Numeric database error codes. They are compile-time constants, so classes compiled against them
 * keep the old number until they are recompiled if a value changes. The numbers have gaps, such as
 * 1002 and 1009, so they cannot be treated as a contiguous range.
 */
public class DataBaseErrorCode {
	
	public static final int ER_DUP_ENTRY = 1001;

	public static final int ER_DUPLICATED_VALUE_IN_TYPE = 1003;
	
	/**
	 * When we are inserting the values to column without a default value fails with NULL pointer exception .
	 * 
	 */
	public static final int ER_BAD_NULL_ERROR = 1004;
	
	/**
	 * If we try to update a primary table value to NULL will fail with ER_INVALID_USE_OF_NULL exception.
	 * 
	 */
	public static final int ER_INVALID_USE_OF_NULL = 1005;
	
	public static final int ER_WARN_NULL_TO_NOTNULL = 1006;
	
	/**
	 * Primary Cant Have Null values
	 * 
	 */
	public static final int ER_PRIMARY_CANT_HAVE_NULL = 1007;
	
	/**
	 * Wrong number of values in query or prepared statement
	 * 
	 */
	public static final int ER_WRONG_VALUE_COUNT = 1008;
	
	/**
	 * Wrong field specification
	 * 
	 */
	public static final int ER_WRONG_FIELD_SPEC = 1010;
	
	/**
	 * Unknown column specified in query
	 * 
	 */
	public static final int ER_WRONG_COLUMN_NAME = 1011;
	
	/**
	 * Invalid default value given for column from INFORMATION_SCHEMA.COLUMNS table.
	 * 
	 */
	public static final int ER_INVALID_DEFAULT = 1012;
	
	/**
	 * No default specified for column in insert query.
	 * 
	 */
	public static final int ER_NO_DEFAULT = 1013;

	/*
	 * Set exceeded max
	 */
	
	public static final int ER_TOO_BIG_SET = 1014;
	
	/**
	 * Fails to delete a row with foreign key constraint.
	 * 
	 */
	public static final int ER_NO_REFERENCED_ROW = 1015;
	
	
	public static final int ER_WRONG_VALUE_FOR_VAR = 1017;
	
	public static final int ER_WARN_DATA_OUT_OF_RANGE = 1018;
	
	public static final int ER_WRONG_TYPE_FOR_VAR = 1019;
	
	/**
	 * Lock wait timeout exceeded
	 * 
	 */
	public static final int ER_LOCK_WAIT_TIMEOUT = 1024;
	
	/**
	 * The total number of locks exceeds the lock table size
	 * 
	 */
	public static final int ER_LOCK_TABLE_FULL = 1025;
	
	/**
	 * Transaction deadlock
	 * 
	 */
	public static final int ER_LOCK_DEADLOCK = 1027;
	
	public static final int ER_INVALID_GROUP_FUNC_USE = 1031;
	
	public static final int ER_MIX_OF_GROUP_FUNC_AND_FIELDS = 1032;
	
}
