/*
 * Keys shared by job submission: the pool-name property key and the job handler's class name.
 */
package com.zoho.graphics.common.jobhandler;

public class SchedulerConstants {

	public static final String GRAPHIKOS_COMMON_JOB_POOL_NAME = "GraphikosCommonJobPoolName";
	public static final String GRAPHIKOS_COMMON_HANDLER_CLASS = "com.zoho.graphics.common.jobhandler.handler.SizeCalculationTaskHandler";
}
