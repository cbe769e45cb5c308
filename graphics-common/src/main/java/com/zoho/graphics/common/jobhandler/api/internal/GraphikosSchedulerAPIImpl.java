/*
 * Records an asynchronous task through the resource space's event handler, then schedules a
 * one-time job that runs the size-calculation handler after a delay. The ID returned by
 * addAsyncJob becomes the scheduler job's ID as well, which lets the handler load the stored task
 * info with it later. When no ID is returned, nothing is scheduled and only an error is logged.
 * Removing a task goes through the event handler alone.
 */
package com.zoho.graphics.common.jobhandler.api.internal;

import com.zoho.graphics.common.events.EventHandlerLookup;
import com.zoho.graphics.common.jobhandler.SchedulerConstants;
import com.zoho.graphics.common.jobhandler.api.GraphikosSchedulerAPI;
import com.zoho.graphics.common.util.ConfigurationUtil;
import com.zoho.scheduler.JobScheduler;
import com.zoho.scheduler.OneTimeJob;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GraphikosSchedulerAPIImpl implements GraphikosSchedulerAPI {

	private static final Logger LOGGER = Logger.getLogger(GraphikosSchedulerAPIImpl.class.getName());

	@Override
	public void addAsyncTaskAndSubmitJob(String resourceSpace, String creatorZUID,  int action, Map<String,Object> asyncInfoMap, long delay) throws Exception {
		Long jobID = EventHandlerLookup.getEventHandler(resourceSpace).addAsyncJob(resourceSpace, creatorZUID, action, asyncInfoMap);
		// A null ID means the task record was not created, so the job is not submitted.
		if(jobID != null) {
			LOGGER.log(Level.INFO, "Adding job action = {0}, user ID = {1}, job ID = {2}, async info = {3} ", new  String[]{String.valueOf(action), creatorZUID, String.valueOf(jobID), asyncInfoMap.toString()});
			// The pool name is read from configuration under the shared key on every call.
			String asyncTaskPoolName  = ConfigurationUtil.getProperty(SchedulerConstants.GRAPHIKOS_COMMON_JOB_POOL_NAME);
			submitOneTimeJob(asyncTaskPoolName, SchedulerConstants.GRAPHIKOS_COMMON_HANDLER_CLASS, jobID, delay);
		} else {
			LOGGER.log(Level.SEVERE, "Failed to add job action = {0}, user ID = {1}, async info = {2} ", new  String[]{String.valueOf(action), creatorZUID, asyncInfoMap.toString()});
		}
	}

	private static void submitOneTimeJob(String poolName, String handlerClass, long jobID, long delayTime) throws Exception {
		LOGGER.log(Level.INFO, "Submitting one-time-job  for pool name : {0}, jobId : {1} with transaction", new String[]{poolName, String.valueOf(jobID)});
		OneTimeJob otj = new OneTimeJob(jobID, handlerClass);
		// The delay is in milliseconds and is added to the current time. For example, a delay of
		// 5000 makes the job run about five seconds after submission.
		otj.setTimeOfExecution(System.currentTimeMillis() + delayTime);
		JobScheduler.getInstance(poolName).submitOneTimeJob(otj);
		LOGGER.log(Level.INFO, "One-time-job submitted for pool name : {0}, jobId : {1}", new String[]{poolName, String.valueOf(jobID)});
	}

	@Override
	public void removeAsyncTask(String resourceSpace, Long jobID) throws Exception {
		EventHandlerLookup.getEventHandler(resourceSpace).removeAsyncJob(resourceSpace, jobID);
		LOGGER.log(Level.INFO, "Removing job ID = {0}", String.valueOf(jobID));
	}
}
