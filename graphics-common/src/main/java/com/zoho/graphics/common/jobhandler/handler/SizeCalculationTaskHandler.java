/*
 * A scheduler job that runs a stored size-calculation task. It loads the task info saved under the
 * job ID, converts the resource list to value objects, resolves the creating user, and passes both
 * to the resource space's size-calculation API. Exceptions from this work are logged, not
 * rethrown. The finally block removes the stored task only once the resource space has been read,
 * so a failure before that point leaves the task record in place. The timing log is written in
 * every case.
 */
package com.zoho.graphics.common.jobhandler.handler;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.auth.internal.AuthSettings;
import com.zoho.graphics.common.events.EventHandlerLookup;
import com.zoho.graphics.common.jobhandler.api.GraphikosSchedulerAPI;
import com.zoho.graphics.common.jobhandler.enums.JobConstantsEnum;
import com.zoho.graphics.common.lookup.CommonAPILookUp;
import com.zoho.graphics.common.server.ApplicationContext;
import com.zoho.graphics.common.server.storagecalculation.api.ResourceSizeCalculationAPI;
import com.zoho.graphics.common.server.storagecalculation.vo.ResourceSizeCalculationVO;
import com.zoho.graphics.common.vo.UserInfo;
import com.zoho.scheduler.RunnableJob;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SizeCalculationTaskHandler implements RunnableJob {

	private static final Logger LOGGER = Logger.getLogger(SizeCalculationTaskHandler.class.getName());

	@Override
	public void run(long jobID) throws Exception {
		LOGGER.info("SizeCalculationTaskHandler is running");
		String resourceSpace = null;
		// The -1 stays in the logs when the run fails before ACTION is read.
		int jobType = -1;

		// The start time for the duration that the finally block logs.
		Long startTime = System.currentTimeMillis();
		try {
			Map asyncInfoMap = EventHandlerLookup.getEventHandler().getAsyncTaskInfo(jobID);
			LOGGER.log(Level.INFO,"AsyncInfoMap : {0}",asyncInfoMap);

			// ACTION must hold an Integer. A missing value makes the unboxing throw, and the catch
			// below handles it.
			jobType = (Integer) asyncInfoMap.get("ACTION");
			List<Map<String, Object>> resourceInfoList = (List<Map<String, Object>>)asyncInfoMap.get("RESOURCE_SIZE_CALCULATION");
			List<ResourceSizeCalculationVO> resourceSizeCalculationVOList = convertToVOList(resourceInfoList);
			resourceSpace = (String)asyncInfoMap.get("RESOURCE_SPACE");
			String zuid = (String)asyncInfoMap.get("CREATOR");

			ResourceSizeCalculationAPI resourceSizeCalculationAPI = CommonAPILookUp.getInstance().getResourceSizeCalculationAPI(resourceSpace);
			// CREATOR and RESOURCE_SPACE must both be numeric strings. Otherwise parseLong throws
			// NumberFormatException, which the catch logs.
			UserInfo userInfo = AuthSettings.getUserClass(ApplicationContext.REFERRER_GRAPHICS).getUserInfo(Long.valueOf(Long.parseLong(zuid)), Long.valueOf(Long.parseLong(resourceSpace)));

			LOGGER.log(Level.INFO,"Executing job id = {0}, Job type = {1}, User ZUID = {2}, UserInfo : {3}", new String[] {String.valueOf(jobID), String.valueOf(jobType),zuid, String.valueOf(userInfo != null)});

			// The code goes to a name and then to a constant. An unknown code yields a null name,
			// and valueOf(null) throws, so the catch handles it instead of the default case.
			JobConstantsEnum jobName = JobConstantsEnum.valueOf(JobConstantsEnum.getNameForIntValue(jobType));
			switch(jobName) {
			case CALCULATE_RESOURCE_SIZE:
				resourceSizeCalculationAPI.processResourceSizeCalculations(userInfo, resourceSizeCalculationVOList);
				break;
			default:
				LOGGER.log(Level.WARNING, "Invalid job type ({0})!", new String[] {String.valueOf(jobType)});
				break;
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception occurred while executing Job (Job id= {0}, Job type = {1}) :: {2}", new String[] {String.valueOf(jobID), String.valueOf(jobType), IOUtil.getExceptionAsString(ex)});
		}
		finally {
			// resourceSpace is still null if the failure came before it was read, and in that case
			// the task is not removed.
			if (resourceSpace != null) {
				// An exception thrown here escapes run, because it is outside the try.
				deleteAsyncTask(resourceSpace, jobID);
			}
			Long endTime = System.currentTimeMillis();
			Long diffTime = endTime - startTime;
			LOGGER.log(Level.INFO, "Job (Job id= {0}, Job type = {1}, Job endTime = {2}, executed time = {3}) completed successfully", new String[] {String.valueOf(jobID), String.valueOf(jobType), endTime.toString(), diffTime.toString()});
		}
	}

	private void deleteAsyncTask(String resourceSpace, Long jobID) throws Exception {
		GraphikosSchedulerAPI schedulerAPI = CommonAPILookUp.getInstance().getGraphikosSchedulerAPI(resourceSpace);
		schedulerAPI.removeAsyncTask(resourceSpace, jobID);
	}

	/**
	 * Jackson converts each map into a ResourceSizeCalculationVO by matching map keys to the
	 * object's properties.
	 */
	public static List<ResourceSizeCalculationVO> convertToVOList(List<Map<String, Object>> mapList) throws Exception {
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.convertValue(mapList, new TypeReference<List<ResourceSizeCalculationVO>>(){});
	}
}
