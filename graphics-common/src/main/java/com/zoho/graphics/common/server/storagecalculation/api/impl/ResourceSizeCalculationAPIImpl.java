/*
 * Schedules resource size calculations and runs them, using a Hazelcast status map named by each
 * resource's key so that two cluster members do not measure the same resource at once.
 * scheduleSizeCalculation turns the resource list into plain maps and submits a delayed job
 * through the scheduler API. For each resource, processResourceSizeCalculations claims a status
 * entry (first SCHEDULED, then STARTED), measures the resource, records any size other than -1 or
 * 0, and finally releases the entry. A resource found in STARTED is rescheduled 30 seconds later
 * instead of being measured. The status helpers log their errors and swallow them.
 */
package com.zoho.graphics.common.server.storagecalculation.api.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;
import com.zoho.components.server.util.IOUtil;
import com.zoho.conf.Configuration;
import com.zoho.graphics.collaboration.util.HazelcastUtil;
import com.zoho.graphics.common.jobhandler.api.GraphikosSchedulerAPI;
import com.zoho.graphics.common.jobhandler.enums.JobConstantsEnum;
import com.zoho.graphics.common.lookup.CommonAPILookUp;
import com.zoho.graphics.common.server.storagecalculation.api.ResourceSizeCalculationAPI;
import com.zoho.graphics.common.server.storagecalculation.vo.ResourceSizeCalculationVO;
import com.zoho.graphics.common.util.GraphicsCommonUtil;
import com.zoho.graphics.common.vo.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceSizeCalculationAPIImpl implements ResourceSizeCalculationAPI
{
    private static final Logger LOGGER = Logger.getLogger(ResourceSizeCalculationAPIImpl.class.getName());
    
    /**
     * Status values in the Hazelcast map: SCHEDULED marks a fresh claim or a retry that is
     * waiting, STARTED marks a measurement in progress, and a missing entry means nothing is
     * pending.
     */
    private static final String STATUS_SCHEDULED = "SCHEDULED";
    
    private static final String STATUS_STARTED = "STARTED";
    
    @Override
    public void scheduleSizeCalculation(UserInfo userInfo, List<ResourceSizeCalculationVO> resourceSizeCalculationVOList, long delay) throws Exception
    {
        // userInfo must not be null: these reads sit outside the try block, so a null throws here
        // instead of being logged.
        String resourceSpace = userInfo.getResourceSpace();
        String zuid = userInfo.getCreatorId();
        
        try
        {
            boolean isSizeCalculationEnabled = Configuration.getBoolean("SIZE_CALCULATION_ENABLED");
            String sizeCalcAllowedEditions = Configuration.getString("SIZE_CALCULATION_ENABLED_EDITIONS", "NONE");
            
            // Proceeds when the global flag is on, or when the editions string contains the
            // resource space; contains is a substring test on the raw property, so the value
            // "101,205" enables space "101".
            if (isSizeCalculationEnabled || sizeCalcAllowedEditions.contains(resourceSpace))
            {
                LOGGER.log(Level.INFO, "Scheduling size calculation for UserId - {0}", new String[] { zuid });
                List<Map<String, Object>> resourceMapList = convertToMapList(resourceSizeCalculationVOList);

                Map<String, Object> data = new HashMap<String, Object>();
                data.put("RESOURCE_SIZE_CALCULATION", resourceMapList);
                data.put("RESOURCE_SPACE", resourceSpace);
                data.put("CREATOR", zuid);
                data.put("ACTION", JobConstantsEnum.CALCULATE_RESOURCE_SIZE.getJobType());

                GraphikosSchedulerAPI schedulerAPI = CommonAPILookUp.getInstance().getGraphikosSchedulerAPI(resourceSpace);
                schedulerAPI.addAsyncTaskAndSubmitJob(resourceSpace, zuid, JobConstantsEnum.CALCULATE_RESOURCE_SIZE.getJobType(), data, delay);
                // The user is registered as active only after the job was submitted, so a
                // scheduler failure leaves the user unregistered.
                HazelcastUtil.addActiveUserToHazelCastMap(userInfo);
            }
        }
        catch (Exception e)
        {
            // Errors are logged and not rethrown, so callers, including the STARTED branch of
            // processResourceSizeCalculations, cannot tell whether scheduling worked.
            LOGGER.log(Level.SEVERE, "Exception occurred while scheduling size calculation. Resource Space: {0}, User: {1}, Exception: {2}", new String[] { resourceSpace, zuid, IOUtil.getExceptionAsString(e) });
        }
    }

    /**
     * Jackson converts each value object into a map of its bean properties; the anonymous
     * TypeReference subclass keeps the List<Map<String, Object>> target type available at runtime.
     */
    public static List<Map<String, Object>> convertToMapList(List<ResourceSizeCalculationVO> resourceSizeCalculationVOList) throws Exception
    {
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.convertValue(resourceSizeCalculationVOList, new TypeReference<List<Map<String, Object>>>()
        {
        });
    }

    @Override
    public Map processResourceSizeCalculations(UserInfo userInfo, List<ResourceSizeCalculationVO> resourceSizeCalculationVOList) throws Exception
    {
        // Maps resource id to measured size; only resources whose size is neither -1 nor 0 are
        // added.
        Map resourceSizeMap = new HashMap();
        for (ResourceSizeCalculationVO resourceSizeCalculationVO : resourceSizeCalculationVOList)
        {
            // Set only when this call claimed the status entry, so the finally block releases only
            // the entries this call owns.
            boolean isSizeCalculationScheduled = false;
            try
            {
                // When the value object asks for no status check, the resource is measured at once
                // with no Hazelcast coordination.
                if (resourceSizeCalculationVO.getScheduleStatusNeeded())
                {
                    String status = getResourceScheduleStatus(resourceSizeCalculationVO);
                    // A null status means the entry was absent and getResourceScheduleStatus has
                    // just written SCHEDULED, so this call owns the resource and moves it to
                    // STARTED; the status is also null when Hazelcast is not configured or the
                    // lookup failed.
                    if (status == null)
                    {
                        LOGGER.log(Level.INFO, "Resource size calculation not scheduled for resourceId - {0}, resourceType - {1}",
                                new Object[] { resourceSizeCalculationVO.getResourceId(), resourceSizeCalculationVO.getResourceType() });
                        setResourceScheduleStatus(resourceSizeCalculationVO);
                        isSizeCalculationScheduled = true;
                    }
                    else if (status.equals(STATUS_STARTED))
                    {
                        // Another run is measuring this resource, and its entry has already been
                        // reset to SCHEDULED. Example: run A owns the entry; run B lands here and
                        // reschedules after 30000 ms; A's finally then removes the entry, and B's
                        // retry finds none and measures afresh.
                        LOGGER.log(Level.INFO, "Resource size calculation already started for resourceId - {0}, resourceType - {1}",
                                new Object[] { resourceSizeCalculationVO.getResourceId(), resourceSizeCalculationVO.getResourceType() });
                        List<ResourceSizeCalculationVO> scheduleResourceSizeCalculationVOList = new ArrayList();
                        scheduleResourceSizeCalculationVOList.add(resourceSizeCalculationVO);
                        scheduleSizeCalculation(userInfo, scheduleResourceSizeCalculationVOList, 30000);
                        continue;
                    }
                }
                
                // A status that was already SCHEDULED also reaches this point without claiming
                // ownership, so its entry is left in place afterwards.
                long size = getResourceSize(userInfo, resourceSizeCalculationVO);
                // Both -1 and 0 count as nothing to record: no metadata update and no map entry.
                if (size != -1 && size != 0)
                {
                    updateResourceSizeMetaValues(userInfo.getResourceSpace(), resourceSizeCalculationVO, size);
                    resourceSizeMap.put(resourceSizeCalculationVO.getResourceId(), size);
                    LOGGER.log(Level.INFO, "Resource size updated successfully for resourceId - {0}, resourceType - {1}, size - {2}",
                            new String[] { String.valueOf(resourceSizeCalculationVO.getResourceId()), resourceSizeCalculationVO.getResourceType(), String.valueOf(size) });
                }
            }
            catch (Exception e)
            {
                LOGGER.log(Level.SEVERE, "Exception occurred while processing resource size calculation for resourceId - {0}, resourceType - {1}, Exception - {2}",
                        new String[] {String.valueOf(resourceSizeCalculationVO.getResourceId()), resourceSizeCalculationVO.getResourceType(), IOUtil.getExceptionAsString(e)});
            }
            finally
            {
                // Runs even when measuring threw, so a failed measurement still releases the
                // claimed entry.
                if (isSizeCalculationScheduled)
                {
                    removeResourceFromStatusMap(resourceSizeCalculationVO);
                }
            }
        }
        return resourceSizeMap;
    }

    /**
     * Returns the status held before this call. Under a cluster-wide key lock it calls
     * putIfAbsent(SCHEDULED), so of two concurrent callers only one sees null; an earlier STARTED
     * is overwritten with SCHEDULED, which the owner's final removal also clears.
     */
    private static String getResourceScheduleStatus(ResourceSizeCalculationVO resourceSizeCalculationVO)
    {
        String status = null;
        Long resourceId = resourceSizeCalculationVO.getResourceId();
        
        try
        {
            IMap<Long, String> resourceSizeStatusMap = getHazelcastResourceSizeStatusMap(resourceSizeCalculationVO.getHazelcastResourceKey());
            if (resourceSizeStatusMap != null)
            {
                try
                {
                    // IMap.lock waits until the lock on this key is free across the cluster, and
                    // the unlock in finally releases it even when the put fails.
                    resourceSizeStatusMap.lock(resourceId);
                    status = resourceSizeStatusMap.putIfAbsent(resourceId, STATUS_SCHEDULED);  // Immediately put SCHEDULED in the HazelCast Map to avoid multiple threads (on different Nodes) starting size calculation
                    if(status != null && status.equals(STATUS_STARTED))
                    {
                        resourceSizeStatusMap.put(resourceId, STATUS_SCHEDULED); // Calculation already running: reset the status to SCHEDULED
                    }
                }
                finally
                {
                    resourceSizeStatusMap.unlock(resourceId);
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while getting resource schedule status from HZ for ResourceId - {0}. Exception - {1}",
                    new String[] { String.valueOf(resourceSizeCalculationVO.getResourceId()), IOUtil.getExceptionAsString(e) });
        }
        // On any error the status read so far is returned, usually null, and the caller treats
        // null as owning the resource.
        return status;
    }
    
    /**
     * Returns null when Hazelcast is not configured, and each status helper then skips its step.
     */
    private static IMap<Long, String> getHazelcastResourceSizeStatusMap(String hazelcastResourceMapKey) throws Exception
    {
        if (GraphicsCommonUtil.isHazelCastConfigured())
        {
            HazelcastInstance hazelcastInst = HazelcastUtil.getHazelcastInstance();
            return hazelcastInst.getMap(hazelcastResourceMapKey);
        }
        return null;
    }

    /**
     * Marks the claimed resource STARTED under the same key lock; a failure is only logged, so
     * measuring goes ahead with the entry still SCHEDULED.
     */
    private static void setResourceScheduleStatus(ResourceSizeCalculationVO resourceSizeCalculationVO)
    {
        try
        {
            IMap<Long, String> resourceSizeStatusMap = getHazelcastResourceSizeStatusMap(resourceSizeCalculationVO.getHazelcastResourceKey());
            if (resourceSizeStatusMap != null)
            {
                try
                {
                    resourceSizeStatusMap.lock(resourceSizeCalculationVO.getResourceId());
                    resourceSizeStatusMap.put(resourceSizeCalculationVO.getResourceId(), STATUS_STARTED);
                    LOGGER.log(Level.INFO, "Resource schedule status updated to {0} for ResourceId - {1}",
                            new String[] {STATUS_STARTED, String.valueOf(resourceSizeCalculationVO.getResourceId()) });
                }
                finally
                {
                    resourceSizeStatusMap.unlock(resourceSizeCalculationVO.getResourceId());
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while putting resource schedule status from HZ for ResourceId - {0}. Exception - {1}",
                    new String[] { String.valueOf(resourceSizeCalculationVO.getResourceId()), IOUtil.getExceptionAsString(e) });
        }
    }

    /**
     * Deletes the entry when it holds STARTED or SCHEDULED, so it also clears a SCHEDULED written
     * by a caller that rescheduled itself. It takes no key lock, and failures are logged instead
     * of thrown.
     */
    private static void removeResourceFromStatusMap(ResourceSizeCalculationVO resourceSizeCalculationVO)
    {
        try
        {
            IMap<Long, String> hazelcastResourceSizeStatusMap = getHazelcastResourceSizeStatusMap(resourceSizeCalculationVO.getHazelcastResourceKey());
            if (hazelcastResourceSizeStatusMap != null)
            {
                String status = hazelcastResourceSizeStatusMap.get(resourceSizeCalculationVO.getResourceId());
                if(status.equals(STATUS_STARTED) || status.equals(STATUS_SCHEDULED))
                {
                    hazelcastResourceSizeStatusMap.remove(resourceSizeCalculationVO.getResourceId());
                    LOGGER.log(Level.INFO, "Resource schedule status removed for ResourceId - {0}", String.valueOf(resourceSizeCalculationVO.getResourceId()));
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while removing resource schedule status from HZ for ResourceId - {0}. Exception - {1}",
                    new String[] { String.valueOf(resourceSizeCalculationVO.getResourceId()), IOUtil.getExceptionAsString(e) });
        }
    }
    
    /**
     * Returns -1 here, which processResourceSizeCalculations treats as nothing to record.
     */
    @Override
    public long getResourceSize(UserInfo userInfo, ResourceSizeCalculationVO resourceSizeCalculationVO) throws Exception
    {
        return -1;
    }
    
    /**
     * The body is empty here, so this class stores nothing.
     */
    @Override
    public void updateResourceSizeMetaValues( String resourceSpace, ResourceSizeCalculationVO resourceSizeCalculationVO, long size ) throws Exception
    {
    }

}
