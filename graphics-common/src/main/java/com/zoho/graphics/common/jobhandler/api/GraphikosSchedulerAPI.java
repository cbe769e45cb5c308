/*
 * A contract for recording an asynchronous task with a delayed one-time job, and for removing a
 * recorded task.
 */
package com.zoho.graphics.common.jobhandler.api;

import java.util.Map;

public interface GraphikosSchedulerAPI {

	void addAsyncTaskAndSubmitJob(String resourceSpace, String creatorZUID, int action, Map<String,Object> asyncInfoMap, long delay) throws Exception;

	void removeAsyncTask(String resourceSpace, Long jobID) throws Exception;
}
