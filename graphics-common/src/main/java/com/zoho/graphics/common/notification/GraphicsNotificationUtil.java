/*
 * Keeps per-document collaborator activity in Redis as one JSON map and builds and pushes mobile
 * notifications. readNotificationInfo and writeNotificationInfo move that map to and from Redis
 * under a key made from the owner id and the document id. addCollaborators and
 * updateLastModifiedTime change the "collaborators" entry, which maps each user id to time
 * strings, and then write the whole map back. getNotificationMessage builds text for four
 * operation codes, and sendMobileNotification pushes it through PnsApi with a badge count.
 */
package com.zoho.graphics.common.notification;

import com.show.protobuf.Message;
import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.util.JSONUtil;
import com.zoho.graphics.common.util.RedisUtil;
import com.zoho.graphics.common.vo.UserInfo;
import com.zoho.pns.api.PnsApi;
import com.zoho.pns.api.UnsPush;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GraphicsNotificationUtil {
	
	private static Logger logger = Logger.getLogger(GraphicsNotificationUtil.class.getName());

	
	/**
	 * Reads and writes both depend on this format: for example, owner "42" and document 7 give
	 * "42_7_acs". Changing it leaves earlier entries unreachable.
	 */
	public static String getRedisKey(String ownerId, Long docId) throws Exception 
	{
		return ownerId + "_" + docId + "_" + "acs";
	}
	
	/**
	 * Returns null when Redis holds nothing for the key. Errors are logged and rethrown.
	 */
	public static Map readNotificationInfo(UserInfo userInfo, Long docId) throws Exception 
	{
		Map infoMap = null;
		try {
			String redisId = getRedisKey(userInfo.getOwnerId(), docId);
			String infoStr = RedisUtil.readString(redisId);
			if(infoStr != null) 
			{
				infoMap = JSONUtil.toMap(infoStr);
			}
		}
		catch(Exception e) 
		{
			logger.log(Level.INFO, "Exception while getting ACS status info docId : {0} and exception : {1} ", new Object[] {docId, IOUtil.getExceptionAsString(e)});
			throw e;
		}
		return infoMap;
	}
	
	/**
	 * Stores the whole map as JSON, which replaces any earlier value under the key.
	 */
	public static void writeNotificationInfo(UserInfo userInfo, Long docId, Map infoMap) throws Exception 
	{
		try {
			String jsonStr = JSONUtil.toJSONString(infoMap);
			String redisId = getRedisKey(userInfo.getOwnerId(), docId);
			RedisUtil.writeString(redisId, jsonStr);
		}
		catch(Exception e) 
		{
			logger.log(Level.INFO, "Exception while caching ACS status info : {0} and exception : {1} ", new Object[] {infoMap, IOUtil.getExceptionAsString(e)});
			throw e;
		}
	}
	
	public static void addCollaborators(UserInfo userInfo, Long docId, UserInfo newCollaborator) throws Exception 
	{
		// The value goes through Long, so a non-numeric owner id throws NumberFormatException, and
		// "007" becomes "7".
		String sharedUserId = String.valueOf(Long.valueOf(newCollaborator.getOwnerId()));
		String lastOpenedTime = String.valueOf(System.currentTimeMillis());
		Map infoMap = readNotificationInfo(userInfo, docId);
		if(infoMap == null) 
		{
			infoMap = new HashMap();
		}
		addOrUpdateCollaboratorsMap(infoMap, sharedUserId, lastOpenedTime);
		// An empty notifiedOfChanges list is added only when none exists, so an existing list is
		// kept.
		if(!infoMap.containsKey("notifiedOfChanges")) 
		{
			List<Long> notifiedOfChanges = new  ArrayList<Long>();
			infoMap.put("notifiedOfChanges", notifiedOfChanges);
		}
		writeNotificationInfo(userInfo, docId, infoMap);
	}
	
	/**
	 * The map is put back even when it already existed, so a newly created collaborators map also
	 * ends up stored in infoMap.
	 */
	private static void addOrUpdateCollaboratorsMap(Map infoMap, String sharedUserId, String lastOpenedTime) throws Exception 
	{
		Map<String, Map<String, String>> collabInfoMap = (Map) infoMap.get("collaborators");
		if(collabInfoMap == null) 
		{
			collabInfoMap = new HashMap<String, Map<String, String>>();
		}
		addOrupdateOpenedTime(collabInfoMap, sharedUserId, lastOpenedTime);
		infoMap.put("collaborators", collabInfoMap);
	}
	
	/**
	 * Only lastOpenedTime is overwritten, so any lastModifiedTime already in the user's entry is
	 * kept.
	 */
	private static void addOrupdateOpenedTime(Map<String, Map<String, String>> collabInfoMap, String sharedUserId, String lastOpenedTime) throws Exception
	{
		Map<String, String> modTimeInfo = collabInfoMap.get(sharedUserId);
		if(modTimeInfo == null) 
		{
			modTimeInfo = new HashMap<String, String>();
		}
		modTimeInfo.put("lastOpenedTime", lastOpenedTime);
		collabInfoMap.put(sharedUserId, modTimeInfo);
	}
	
	/**
	 * Unlike the other writers, this method catches every exception and returns false instead. It
	 * returns true only once the Redis write completes. collabUsersMap is changed in place, stored
	 * into infoMap along with lastAuthorId, and then the whole map is persisted. A null
	 * collabUsersMap ends in the catch and returns false.
	 */
	public static boolean updateLastModifiedTime(UserInfo userInfo, Long docId, Map infoMap, String zuId, Map<String, Map<String, String>> collabUsersMap, Long savedTime) 
	{
		boolean updateStatus = false;
		try {
			Map<String, String> collabInfoMap = collabUsersMap.get(zuId);
			// A user with no entry gets a new one that holds only lastModifiedTime, and the
			// missing entry is logged.
			if(collabInfoMap == null)
			{
				collabInfoMap = new HashMap<String, String>();
				logger.log(Level.INFO, "Collaborator info is NULL for zuid : {0} and Info Map : {1} ", new Object[] {zuId, infoMap});
			}
			String timeStr = String.valueOf(savedTime);
			collabInfoMap.put("lastModifiedTime", timeStr);
			collabUsersMap.put(zuId, collabInfoMap);
			infoMap.put("collaborators", collabUsersMap);
			infoMap.put("lastAuthorId", zuId);
			writeNotificationInfo(userInfo, docId, infoMap);
			updateStatus = true;
		}
		catch(Exception e) 
		{
			logger.log(Level.SEVERE, "Exception on update time to : {0} of docId : {1} is : {2}",new String[]{zuId,String.valueOf(docId),IOUtil.getExceptionAsString(e)});
		}
		return updateStatus;
	}
	
	/**
	 * Any operation other than the four codes is logged, and null is returned. The display name
	 * and the document name must be non-empty, because the first character of each is upper-cased.
	 */
	public static String getNotificationMessage(UserInfo actionUser, String operation, String docName) 
	{
		String msg = null;
		docName = getTransformedDocName(docName);
		String displayName = actionUser.getDisplayName();
		displayName = displayName.substring(0, 1).toUpperCase() + displayName.substring(1);
		if(operation.equals("SHARE")) {
			msg = MessageFormat.format("{0} has shared the {1} presentation with you.", displayName, docName);
		}
		else if(operation.equals("REMOVE_SHARE")) {
			msg = MessageFormat.format("{0} has removed your access from the {1} presentation.", displayName, docName);
		}
		else if(operation.equals("OWN_DOCUMENT_EDIT")) {
			msg = MessageFormat.format("Your {0} presentation was modified by {1}", docName, displayName);
		}
		else if(operation.equals("SHARED_DOCUMENT_EDIT")) {
			msg = MessageFormat.format("{0} has made changes to the {1} presentation", displayName, docName);
		}
		else {
			logger.log(Level.INFO, "Unsupported operation : {0} by : {1}", new String[] { operation, actionUser.getOwnerId() });
		}
		return msg;
	}
	
	/**
	 * Names longer than DOC_NAME_LENGTH keep their first 44 characters plus six dots, so a
	 * 60-character name comes out as 50 characters.
	 */
	private static String getTransformedDocName(String docName) 
	{
		docName  = docName.substring(0, 1).toUpperCase() + docName.substring(1);
		if(docName.length() > NotificationConstants.DOC_NAME_LENGTH) {
			docName = docName.substring(0, 44) + "......";
		}
		return docName;
	}
	
	/**
	 * The badge count comes from this user id's unread notifications, and the push then goes to
	 * userInfo's owner id.
	 */
	public static void sendMobileNotification(UserInfo userInfo, String message, String addtionalInfo, Long userId) throws Exception 
	{
		int badgeCount = getBadgeCount(userInfo, userId);
		sendMobileNotification(userInfo, message, addtionalInfo, badgeCount);
	}
	
	public static void sendMobileNotification(UserInfo userInfo, String message, String addtionalInfo, int badgeCount) throws Exception 
	{
		// Each push gets a fresh random UUID as its reference id, and the additional info is set
		// only when it is non-null.
		UnsPush unsPush = new UnsPush(message);
		if(addtionalInfo != null) {
			unsPush.setAdditionalInfo(addtionalInfo);
		}
		String refId = UUID.randomUUID().toString();
		unsPush.setReferenceID(refId);
		String userId = userInfo.getOwnerId();
		logger.log(Level.INFO,"AddtionalInfo : {0} and Message : {1} to the User : {2} batch count : {3}", new String [] { addtionalInfo,message, userId,String.valueOf(badgeCount)});
		PnsApi.Notification.sendZohoCustomNotification(userId, badgeCount, unsPush, null);
	}
	
	/**
	 * The count starts at 1 and adds the unread notifications: 3 unread give a badge of 4. With a
	 * null userInfo, the count stays 1.
	 */
	private static  Integer getBadgeCount(UserInfo userInfo, Long userId) throws Exception 
	{
		Integer badgeCount = 1;
		if(userInfo != null) {
			NotificationAPI notificationAPI =  NotificationAPILookup.getNotificationAPI(userInfo.getResourceSpace());
			List<Message> unreadList = notificationAPI.getUnreadNotifications(userInfo, userId);
			badgeCount += unreadList.size();
		}
		return badgeCount;
	}
}
