/*
 * Exercises GraphicsNotificationUtil against Redis and a recording push client. It covers
 * collaborators stored per owner and document, message texts per action, and mobile pushes with
 * their badge counts. OWNER comes from System.nanoTime, so each run uses its own Redis key, and
 * that key is deleted after all tests. TwoUnread is the NotificationAPI registered in the test
 * beans. The push test depends on its two unread messages, and reads the sent pushes back from
 * PnsApi.SENT filtered by OWNER.
 */
package com.zoho.graphics.common.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.show.protobuf.Message;
import com.zoho.graphics.common.server.GraphicsStartupListener;
import com.zoho.graphics.common.util.RedisUtil;
import com.zoho.graphics.common.vo.UserInfo;
import com.zoho.pns.api.PnsApi;
import com.zoho.viewer.object.ServiceProto.Service;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J16: collaborators of a document in Redis, notification texts, mobile push with the badge count. */
class NotificationJobTest {

    /**
     * A per-run id keeps the collaborator key set asserted at 264 free of entries from another run
     * sharing the same Redis.
     */
    private static final String OWNER = String.valueOf(System.nanoTime());
    private static final Long DOC = 7L;

    /** The product's NotificationAPI bean (test beans.properties): two unread notifications for anyone. */
    public static class TwoUnread implements NotificationAPI {
        /**
         * Only the count matters: two messages make the badge 1 + 2 = 3 at 296.
         */
        public List<Message> getUnreadNotifications(UserInfo userInfo, Long docId) {
            return List.of(Service.getDefaultInstance(), Service.getDefaultInstance());
        }

        /**
         * No assertion in this class reads the results of this method or of the others that return
         * null.
         */
        public Message saveNotification(UserInfo actionUserInfo, Map contentMap, Long docId) {
            return null;
        }

        public Message getUserNotifications(UserInfo userInfo, String lastConsumedId, Integer limit, Long docId) {
            return null;
        }

        public Set<String> updateNotificationStatus(UserInfo userInfo, Map jsonInfo, Long docId) {
            return null;
        }

        public String getLastConsumedId(UserInfo userInfo, Long docId) {
            return null;
        }

        public String updateLastConsumedId(UserInfo userInfo, Long docId, String lastConsumedId) {
            return null;
        }
    }

    /**
     * The owner id is also the key in the stored collaborators map, as 264 shows with 101 and 102.
     */
    private static UserInfo user(String id, String name) {
        UserInfo user = new UserInfo();
        user.setOwnerId(id);
        user.setDisplayName(name);
        user.setResourceSpace("space-" + id);
        return user;
    }

    @BeforeAll
    static void start() {
        new GraphicsStartupListener().contextInitialized(null);
    }

    @AfterAll
    static void clean() throws Exception {
        // The key is rebuilt from OWNER and DOC, so only this run's entry is removed.
        RedisUtil.delete(GraphicsNotificationUtil.getRedisKey(OWNER, DOC));
    }

    @Test
    void collaboratorsKeptAcrossCallsAndUsers() throws Exception {
        UserInfo owner = user(OWNER, "owner");
        long before = System.currentTimeMillis();
        GraphicsNotificationUtil.addCollaborators(owner, DOC, user("101", "a"));
        GraphicsNotificationUtil.addCollaborators(owner, DOC, user("102", "b"));
        // A second visit by 101 must not add a duplicate: the key set stays at two.
        GraphicsNotificationUtil.addCollaborators(owner, DOC, user("101", "a")); // a second visit
        Map info = GraphicsNotificationUtil.readNotificationInfo(owner, DOC);
        assertNotNull(info);
        Map<String, Map<String, String>> collaborators = (Map) info.get("collaborators");
        assertEquals(Set.of("101", "102"), collaborators.keySet());
        // A fresh entry starts with an empty notifiedOfChanges list.
        assertEquals(List.of(), info.get("notifiedOfChanges"));

        // Records 102 as the last author with modified time 55, which is read back as the string
        // "55".
        assertTrue(GraphicsNotificationUtil.updateLastModifiedTime(owner, DOC, info, "102", collaborators, 55L));
        // A later visit by 102 must keep the modified time already stored, which 272 checks.
        GraphicsNotificationUtil.addCollaborators(owner, DOC, user("102", "b"));
        info = GraphicsNotificationUtil.readNotificationInfo(owner, DOC);
        collaborators = (Map) info.get("collaborators");
        assertEquals("102", info.get("lastAuthorId"));
        assertEquals("55", collaborators.get("102").get("lastModifiedTime"));
        // Opening times are current milliseconds, so they cannot be earlier than before, captured
        // at 257.
        assertTrue(Long.parseLong(collaborators.get("102").get("lastOpenedTime")) >= before);
        assertTrue(Long.parseLong(collaborators.get("101").get("lastOpenedTime")) >= before);
    }

    @Test
    void notificationTexts() {
        UserInfo actor = user("101", "alice");
        // The actor name and the title are capitalised: alice becomes Alice, deck becomes Deck.
        assertEquals("Alice has shared the Deck presentation with you.", GraphicsNotificationUtil.getNotificationMessage(actor, "SHARE", "deck"));
        assertEquals("Alice has removed your access from the Deck presentation.", GraphicsNotificationUtil.getNotificationMessage(actor, "REMOVE_SHARE", "deck"));
        // A 50-character title is kept whole, with only its first letter capitalised.
        assertEquals("Your " + "Q" + "q".repeat(49) + " presentation was modified by Alice",
                GraphicsNotificationUtil.getNotificationMessage(actor, "OWN_DOCUMENT_EDIT", "q".repeat(50)));
        // A 51-character title is cut to its first 44 characters plus six dots, which is 50
        // characters shown.
        assertEquals("Alice has made changes to the " + "Q" + "q".repeat(43) + "...... presentation",
                GraphicsNotificationUtil.getNotificationMessage(actor, "SHARED_DOCUMENT_EDIT", "q".repeat(51)));
        // TRASH has no message text.
        assertNull(GraphicsNotificationUtil.getNotificationMessage(actor, "TRASH", "deck"));
    }

    @Test
    void mobilePushWithBadgeCount() throws Exception {
        UserInfo owner = user(OWNER, "owner");
        // The last argument is a Long here and an int at 293. The expectations show that this push
        // builds its badge from the unread count, while the next uses 5 directly.
        GraphicsNotificationUtil.sendMobileNotification(owner, "hi", "{\"RID\":\"7\"}", 101L);
        GraphicsNotificationUtil.sendMobileNotification(owner, "again", null, 5);
        // SENT can hold pushes from other tests; filtering by OWNER keeps this run's two pushes in
        // send order.
        List<PnsApi.Push> sent = PnsApi.SENT.stream().filter(p -> p.zuid().equals(OWNER)).toList();
        assertEquals(2, sent.size());
        assertEquals(3, sent.get(0).badgeCount()); // 1 + two unread from the NotificationAPI bean
        assertEquals("hi", sent.get(0).message());
        assertEquals("{\"RID\":\"7\"}", sent.get(0).additionalInfo());
        // UUID.fromString throws on a malformed string, so this line checks the format of the
        // reference id.
        assertNotNull(UUID.fromString(sent.get(0).referenceId()));
        assertEquals(5, sent.get(1).badgeCount());
        assertNull(sent.get(1).additionalInfo());
    }
}
