/*
 * Per-space notification store: saving a notification, paging a user's notifications after a
 * last-consumed id up to a limit, updating their status, listing unread ones, and reading or
 * moving the last-consumed id, each scoped by a document id.
 */
package com.zoho.graphics.common.notification;

import com.show.protobuf.Message;
import com.zoho.graphics.common.vo.UserInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface NotificationAPI {
	
	public Message saveNotification(UserInfo actionUserInfo, Map contentMap,Long docId) throws Exception;

	public Message getUserNotifications(UserInfo userInfo, String lastConsumedId, Integer limit,Long docId) throws Exception;

	public Set<String> updateNotificationStatus(UserInfo userInfo, Map jsonInfo,Long docId) throws Exception;

	public List<Message> getUnreadNotifications(UserInfo userInfo,Long docId) throws Exception;

	public String getLastConsumedId(UserInfo userInfo,Long docId) throws Exception;

	public String updateLastConsumedId(UserInfo userInfo,Long docId, String lastConsumedId) throws Exception;
	
}
