// Stand-in for the maker's usage tracking (MICS): the tracking of the current thread. complete() sends
// (records in TrackerDataStore) the data the thread added.
package com.zoho.instrument.ma;

public class FeatureTracker {

    /** Adds the SAS id (the data space of the org) to the data. */
    public static void includeSasID(TrackerData data) {
        data.json.put("sasId", data.json.opt("orgId"));
    }

    public static void complete() {
        TrackerDataStore.send();
    }
}
