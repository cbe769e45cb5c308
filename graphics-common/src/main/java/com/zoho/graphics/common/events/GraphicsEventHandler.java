/*
 * Contract for the object EventHandlerLookup returns. The notifyListeners overloads take an event
 * type and UserInfo, with an optional resource and payload map. The async overloads identify the
 * resource and its owner by type strings and Long ids instead. The remaining methods add, delete
 * and query scheduled or async jobs. Only signatures are defined here; whether a call blocks and
 * what it does are up to the implementation.
 */
package com.zoho.graphics.common.events;

import com.zoho.graphics.common.vo.UserInfo;

import java.util.Map;

/**
* GraphicsEventHandler
**/
@SuppressWarnings("rawtypes")
public interface  GraphicsEventHandler 
{
	public void notifyListeners(int eventType,UserInfo ownerInfo) throws Exception;
	
	public void notifyListeners(int eventType,UserInfo ownerInfo,Map<String,Object> data)throws Exception;

	/**
	 * resource has the same Object type that Event.createEvent accepts, which handles null,
	 * DataObject, Row and Long.
	 */
	public void notifyListeners(int eventType,UserInfo ownerInfo,Object  resource) throws Exception;

	public void notifyListeners(int eventType,UserInfo	ownerInfo,Object resource,Map<String,Object> data) throws Exception;
	
	public void notifyAsyncListeners(int eventType,String resourceType,Long resourceId,String resourceOwnerType,Long resourceOwnerId)throws Exception;
	
	public void notifyAsyncListeners(int eventType,String resourceType,Long resourceId,String resourceOwnerType,Long resourceOwnerId,Integer eventOwnerId)throws Exception;

	public void notifyAsyncRepetitiveListener(int eventType,String resourceType,Long resourceId,String ownerType,Long ownerId)throws Exception;
	public void notifyAsyncRepetitiveListener(int eventType,String resourceType,Long resourceId,String ownerType)throws Exception;
	public void notifyAsyncRepetitiveListener(int eventType,String resourceType,Long resourceId,String ownerType,Long taskId, String extraInfo)throws Exception;

	/**
	 * These overloads take the event type as a String rather than an int, plus an int action type
	 * and a user identified by type and id.
	 */
	public void notifyAsyncListeners (String eventType, int actionType, String userType, Long userId, String info, Long resId) throws Exception;
	public void notifyAsyncListeners (String eventType, int actionType, String userType, Long userId, String info, Long resId, String tag) throws Exception;

	public void notifyImageProcessListener(UserInfo userInfo, int actionType,Long userId, Long operation, String info) throws Exception;

	public void notifyAsyncRepetitiveListener(int eventType,String resourceType, Long resourceId, String resourceOwnerType, Long resourceOwnerId, String presTaskInfo, String userTaskInfo) throws Exception;

	public void addAsyncDeleteJob (String taskCriteria, String taskType, Long currentTime) throws Exception;
	public boolean deleteJob(String jobId,long triggerTime)throws Exception;

	public Long addAsyncJob(String resourceSpace, String creatorZUID, int action, Map<String,Object> payloadMap) throws Exception;
	public void removeAsyncJob(String resourceSpace, Long jobId) throws Exception;
	/**
	 * Returns a raw Map, which is why the interface suppresses rawtypes warnings.
	 */
	public Map getAsyncTaskInfo(long taskId) throws Exception;
}
