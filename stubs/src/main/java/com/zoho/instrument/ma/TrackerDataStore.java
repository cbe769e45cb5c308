// Stand-in for the maker's usage tracking (MICS): queues tracker data per thread until
// FeatureTracker.complete(), then keeps it in memory as sent, for tests to read (getSentData).
package com.zoho.instrument.ma;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackerDataStore {

    private static final ThreadLocal<List<TrackerData>> QUEUE = ThreadLocal.withInitial(ArrayList::new);
    private static final List<TrackerData> SENT = new CopyOnWriteArrayList<>();

    public static void addTrackerData(TrackerData data) {
        QUEUE.get().add(data);
    }

    public static List<TrackerData> getSentData() {
        return List.copyOf(SENT);
    }

    static void send() {
        SENT.addAll(QUEUE.get());
        QUEUE.remove();
    }
}
