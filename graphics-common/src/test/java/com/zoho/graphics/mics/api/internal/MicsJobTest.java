/*
 * Checks that MicsAPIImpl.watch adds exactly one tracker entry, carrying the feature, its params
 * and the caller details, when the org allows tracking, and adds none when the org forbids
 * tracking or is unknown. The test reads the size of TrackerDataStore's sent list before and after
 * each watch call.
 */
package com.zoho.graphics.mics.api.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.graphics.common.server.GraphicsStartupListener;
import com.zoho.graphics.mics.api.MicsAPI;
import com.zoho.instrument.ma.TrackerData;
import com.zoho.instrument.ma.TrackerDataStore;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J21: MICS feature tracking (conf/iam/iam-data.json: org 2001 allows tracking, org 2002 does not). */
class MicsJobTest {

    private final MicsAPI mics = new MicsAPIImpl();

    @BeforeAll
    static void start() {
        // Runs the startup listener once, with a null servlet context, before any test calls
        // watch.
        new GraphicsStartupListener().contextInitialized(null);
    }

    @Test
    void watchRecordsOneEntryOnlyWhenTheOrgAllowsTracking() {
        // The baseline size lets the test count only the entries it adds, even if the store
        // already holds others.
        int before = TrackerDataStore.getSentData().size();
        mics.watch("SlideShow", new JSONObject().put("slides", 3).put("theme", "dark"), 1001L, 2001L, MicsAPI.TRIAL_PLAN,
                Map.of("name", "Firefox", "version", "120", "device", "desktop"), "127.0.0.1", 1);
        List<TrackerData> sent = TrackerDataStore.getSentData();
        assertEquals(before + 1, sent.size());
        JSONObject data = new JSONObject(sent.get(before).toString());
        assertEquals("SlideShow", data.getString("feature"));
        // The number 3 comes back as the text "3", so the recorded params hold string values.
        assertEquals(Map.of("slides", "3", "theme", "dark"), data.getJSONObject("params").toMap());
        // Joining the five fields lets one assertion check zuid 1001, org 2001, the plan recorded
        // as TRIAL, the browser name and the remote address.
        assertEquals("1001 2001 TRIAL Firefox 127.0.0.1", data.getLong("zuid") + " " + data.getLong("orgId") + " "
                + data.getString("paymentPlan") + " " + data.getString("browser") + " " + data.getString("remoteAddress"));

        // Uses the shorter overload, without browser details or remote address.
        mics.watch("SlideShow", new JSONObject().put("slides", 3), 1001L, 2002L, "FREE", 1);
        mics.watch("SlideShow", new JSONObject().put("slides", 3), 1001L, 9999L, "FREE", 1);
        assertEquals(before + 1, TrackerDataStore.getSentData().size()); // tracking off, unknown org: nothing
    }
}
