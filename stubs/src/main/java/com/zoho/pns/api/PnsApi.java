// Stand-in for the maker's mobile push service (PNS): records each push in memory (PnsApi.SENT) instead
// of delivering it to the user's devices.
package com.zoho.pns.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PnsApi {

    public record Push(String zuid, int badgeCount, String message, String additionalInfo, String referenceId) {
    }

    public static final List<Push> SENT = new CopyOnWriteArrayList<>();

    public static class Notification {

        /** options: not used by this stand-in (the callers pass null). */
        public static void sendZohoCustomNotification(String zuid, int badgeCount, UnsPush push, Object options) {
            SENT.add(new Push(zuid, badgeCount, push.message, push.additionalInfo, push.referenceId));
        }
    }
}
