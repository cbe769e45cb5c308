package com.zoho.graphics.common.server.storagecalculation.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One resource whose stored size is to be calculated. A Jackson bean: it travels to the scheduled
 * job as a map and back (ResourceSizeCalculationAPIImpl.convertToMapList, SizeCalculationTaskHandler.convertToVOList).
 * Unknown keys are ignored, so a product subclass's extra properties still convert back.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceSizeCalculationVO {

    /**
     * Boxed, so a map without this key converts back to null.
     */
    private Long resourceId;

    private String resourceType;

    // whether the calculation is guarded by a status entry in the Hazelcast map below
    private boolean scheduleStatusNeeded;

    // name of the Hazelcast map (resourceId -> status) of this resource type
    private String hazelcastResourceKey;

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * Because of the get prefix, Jackson exposes this as the property scheduleStatusNeeded, so the
     * map key matches the field name.
     */
    public boolean getScheduleStatusNeeded() {
        return scheduleStatusNeeded;
    }

    public void setScheduleStatusNeeded(boolean scheduleStatusNeeded) {
        this.scheduleStatusNeeded = scheduleStatusNeeded;
    }

    public String getHazelcastResourceKey() {
        return hazelcastResourceKey;
    }

    public void setHazelcastResourceKey(String hazelcastResourceKey) {
        this.hazelcastResourceKey = hazelcastResourceKey;
    }
}
