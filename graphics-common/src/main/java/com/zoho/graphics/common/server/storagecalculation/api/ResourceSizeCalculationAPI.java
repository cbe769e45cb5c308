/*
 * Contract for the resource size workflow: schedule a delayed calculation job, process a batch of
 * resources, measure one resource and store its size. The raw Map return type leaves its key and
 * value types to the implementation.
 */
package com.zoho.graphics.common.server.storagecalculation.api;

import com.zoho.graphics.common.server.storagecalculation.vo.ResourceSizeCalculationVO;
import com.zoho.graphics.common.vo.UserInfo;

import java.util.List;
import java.util.Map;

public interface ResourceSizeCalculationAPI
{
    public void scheduleSizeCalculation(UserInfo userInfo, List<ResourceSizeCalculationVO> resourceSizeCalculationVOList, long delay) throws Exception;
    
    public Map processResourceSizeCalculations(UserInfo userInfo, List<ResourceSizeCalculationVO> resourceSizeCalculationVOList) throws Exception;
    
    public long getResourceSize(UserInfo userInfo, ResourceSizeCalculationVO resourceSizeCalculationVO) throws Exception;
    
    public void updateResourceSizeMetaValues(String resourceSpace, ResourceSizeCalculationVO resourceSizeCalculationVO, long size) throws Exception; 
}
