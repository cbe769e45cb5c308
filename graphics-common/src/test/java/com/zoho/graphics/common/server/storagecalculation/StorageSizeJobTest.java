/*
 * Runs resource size calculation and user storage totals through the API lookups. The nested
 * classes Sizes, Storage and Events act as the product's size, storage and event hooks, and they
 * record each call in static lists and maps that the tests inspect. Scheduling adds an async job
 * through Events. The job then computes each resource through Sizes, records its size, clears its
 * Hazelcast status entry and removes itself, and the size thread later drains active users into
 * per-space user size calculations in Storage. Both tests share these static records, so
 * assertions filter by user or resource id and predict job ids from Events.NEXT. await polls
 * because the jobs run on other threads.
 */
package com.zoho.graphics.common.server.storagecalculation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.hazelcast.map.IMap;
import com.zoho.conf.ZdcmTestSettings;
import com.zoho.graphics.collaboration.util.HazelcastUtil;
import com.zoho.graphics.common.db.util.QueryUtil;
import com.zoho.graphics.common.events.GraphicsEventHandler;
import com.zoho.graphics.common.lookup.CommonAPILookUp;
import com.zoho.graphics.common.server.GraphicsStartupListener;
import com.zoho.graphics.common.server.storagecalculation.api.ResourceSizeCalculationAPI;
import com.zoho.graphics.common.server.storagecalculation.api.impl.ResourceSizeCalculationAPIImpl;
import com.zoho.graphics.common.server.storagecalculation.api.impl.UserStorageAPIImpl;
import com.zoho.graphics.common.server.storagecalculation.vo.ResourceSizeCalculationVO;
import com.zoho.graphics.common.user.TestPrefsUserUtil;
import com.zoho.graphics.common.vo.UserInfo;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J18: resource sizes are scheduled, computed once as the creator, and the user's total is stored. */
class StorageSizeJobTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        new GraphicsStartupListener().contextInitialized(null);
        TestPrefsUserUtil.register(dir);
    }

    @Test
    void sizesAreComputedOnceAsTheCreatorAndTheUserTotalIsStored() throws Exception {
        ResourceSizeCalculationAPI api = CommonAPILookUp.getInstance().getResourceSizeCalculationAPI("1810");
        // Events numbers jobs 1, 2, 3 and so on, so the job scheduled next gets NEXT + 1; this
        // holds only if no other job is added in between.
        long jobId = Events.NEXT.get() + 1;
        api.scheduleSizeCalculation(user(77, 1810), List.of(vo(1), vo(2)), 0);
        await(() -> Events.REMOVED.contains(jobId));
        assertFalse(Events.TASKS.containsKey(jobId));
        // Each resource was computed while its status read STARTED and with creator 77, in the
        // order 1 then 2. The filter on ":77" drops entries that the other test adds for user 88.
        assertEquals(List.of("1:STARTED:77", "2:STARTED:77"), Sizes.COMPUTED.stream().filter(c -> c.endsWith(":77")).toList());
        // containsAll, because RECORDED also holds the other test's entries. Sizes follow 100 x
        // id: 1 gives 100, 2 gives 200.
        assertTrue(Sizes.RECORDED.containsAll(List.of("1810:1=100", "1810:2=200")));
        IMap<Long, String> status = HazelcastUtil.getHazelcastInstance().getMap("docSizeStatus");
        // Once the job finishes, neither resource keeps a status entry.
        assertFalse(status.containsKey(1L) || status.containsKey(2L));
        // the size thread drains the active users into a user size calculation per space
        assertEquals(Set.of(1810L), HazelcastUtil.getHazelcastInstance().<Long, Set<Long>>getMap("activeUsersMap").get(77L));
        // The size thread reads this value, hence the volatile field.
        Storage.size = 300;
        // The setting is true only around the init call, and the finally puts it back to false
        // even if init throws.
        ZdcmTestSettings.set("SIZE_CALCULATION_THREAD_ENABLED", "true");
        try {
            SizeCalculationHandler.initSizeCalculationThread();
        } finally {
            ZdcmTestSettings.set("SIZE_CALCULATION_THREAD_ENABLED", "false");
        }
        // Storage stores the user size before it adds to SCHEDULED, so once "1810:77" appears the
        // stored size is already 300.
        await(() -> Storage.SCHEDULED.contains("1810:77"));
        assertFalse(HazelcastUtil.getHazelcastInstance().getMap("activeUsersMap").containsKey(77L));
        assertEquals(300L, userSize(77, "1810"));
        Storage.size = 450;
        // A direct update reads Storage.size again, so the stored row follows the new 450.
        CommonAPILookUp.getInstance().getUserStorageAPI("1810").updateUserSize("1810", 77);
        assertEquals(450L, userSize(77, "1810"));
    }

    @Test
    void onlyEnabledSpacesScheduleAndAStartedResourceIsNotComputedTwice() throws Exception {
        ResourceSizeCalculationAPI api = CommonAPILookUp.getInstance().getResourceSizeCalculationAPI("3030");
        // The last job id before this test schedules anything.
        long jobs = Events.NEXT.get();
        // Global calculation is off and only edition 3030 is listed. Scheduling in space 2020
        // therefore adds no job, and scheduling in 3030 adds exactly one.
        ZdcmTestSettings.set("SIZE_CALCULATION_ENABLED", "false");
        ZdcmTestSettings.set("SIZE_CALCULATION_ENABLED_EDITIONS", "3030");
        try {
            api.scheduleSizeCalculation(user(88, 2020), List.of(vo(7)), 0);
            assertEquals(jobs, Events.NEXT.get());
            api.scheduleSizeCalculation(user(88, 3030), List.of(vo(8)), 0);
            assertEquals(jobs + 1, Events.NEXT.get());
        } finally {
            // Restored in finally so that later scheduling is not limited to space 3030.
            ZdcmTestSettings.set("SIZE_CALCULATION_ENABLED", "true");
            ZdcmTestSettings.set("SIZE_CALCULATION_ENABLED_EDITIONS", "NONE");
        }
        // Resource 8 is recorded as 800 (100 x 8) in space 3030.
        await(() -> Sizes.RECORDED.contains("3030:8=800"));

        IMap<Long, String> status = HazelcastUtil.getHazelcastInstance().getMap("docSizeStatus");
        // A STARTED entry made by hand makes processing skip resource 9. The result is empty and
        // Sizes never sees 9; resource 7 was never scheduled at all.
        status.put(9L, "STARTED");
        assertTrue(api.processResourceSizeCalculations(user(88, 3030), List.of(vo(9))).isEmpty());
        assertFalse(Sizes.COMPUTED.stream().anyMatch(c -> c.startsWith("7:") || c.startsWith("9:")));
        // the resource is queued again, 30 s later (the task is taken out here, so that job finds nothing to do)
        List<Map<String, Object>> queued = (List<Map<String, Object>>) Events.TASKS.remove(jobs + 2).get("RESOURCE_SIZE_CALCULATION");
        // The payload's number type is not fixed, so it is read through Number.
        assertEquals(9, ((Number) queued.get(0).get("resourceId")).intValue());

        // a second request while resource 10 is computed queues it again; the first run's end clears the status
        jobs = Events.NEXT.get();
        // Sizes re-enters processing for resource 10 while 10 is STARTED, which queues job jobs +
        // 1 instead of computing again. The outer call still returns 10 -> 1000 and clears the
        // status.
        assertEquals(Map.of(10L, 1000L), api.processResourceSizeCalculations(user(88, 3030), List.of(vo(10))));
        assertFalse(status.containsKey(10L));
        // Removing the queued task leaves that later job nothing to do.
        assertTrue(Events.TASKS.remove(jobs + 1) != null);
    }

    private static UserInfo user(long zuid, long space) {
        // Space and user id are passed as strings; the space also becomes the resource space that
        // the APIs key on.
        return new TestPrefsUserUtil().createUserInfo(String.valueOf(space), String.valueOf(zuid));
    }

    private static ResourceSizeCalculationVO vo(long resourceId) {
        ResourceSizeCalculationVO vo = new ResourceSizeCalculationVO();
        vo.setResourceId(resourceId);
        vo.setResourceType("DOCUMENT");
        // Each resource is a DOCUMENT tracked in the docSizeStatus map that the tests read and
        // write.
        vo.setScheduleStatusNeeded(true);
        vo.setHazelcastResourceKey("docSizeStatus");
        return vo;
    }

    private static Object userSize(long zuid, String space) throws Exception {
        Criteria cri = new Criteria(Column.getColumn("UserStorageDetails", "USER_ID"), zuid, 0)
                .and(new Criteria(Column.getColumn("UserStorageDetails", "RESOURCE_SPACE"), Long.parseLong(space), 0));
        // The SIZE column of the UserStorageDetails row for this user in this space, read from
        // that space's data.
        return QueryUtil.getRow("UserStorageDetails", cri, space).get("SIZE");
    }

    /**
     * Polls every 50 ms and fails with "timed out" once 20 s have passed without the condition
     * turning true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }

    /**
     * Always throws, so any handler call the tests do not expect fails at once. The type parameter
     * lets it stand in a return statement of any type.
     */
    private static <T> T no() {
        throw new UnsupportedOperationException();
    }

    /** The product's size calculation: a resource's size is 100 x its id. */
    public static class Sizes extends ResourceSizeCalculationAPIImpl {
        /**
         * Entries look like "id:status:creator", for example "1:STARTED:77"; the lists are
         * concurrent because job threads add to them.
         */
        static final List<String> COMPUTED = new CopyOnWriteArrayList<>();
        /**
         * Entries look like "space:id=size", for example "1810:1=100".
         */
        static final List<String> RECORDED = new CopyOnWriteArrayList<>();

        @Override
        public long getResourceSize(UserInfo userInfo, ResourceSizeCalculationVO vo) throws Exception {
            if (vo.getResourceId() == 10) { // a second request for it arrives meanwhile
                // This call comes before the status is read, so it meets the STARTED entry of the
                // run already in progress.
                processResourceSizeCalculations(userInfo, List.of(vo));
            }
            // The status is read at computing time, so COMPUTED shows whether the resource was
            // marked STARTED while it was computed.
            Object status = HazelcastUtil.getHazelcastInstance().getMap(vo.getHazelcastResourceKey()).get(vo.getResourceId());
            COMPUTED.add(vo.getResourceId() + ":" + status + ":" + userInfo.getCreatorId());
            return vo.getResourceId() * 100;
        }

        @Override
        public void updateResourceSizeMetaValues(String resourceSpace, ResourceSizeCalculationVO vo, long size) {
            RECORDED.add(resourceSpace + ":" + vo.getResourceId() + "=" + size);
        }
    }

    /** The product's user storage: the user's size is set by the test. */
    public static class Storage extends UserStorageAPIImpl {
        static final List<String> SCHEDULED = new CopyOnWriteArrayList<>();
        static volatile long size;

        @Override
        public void scheduleUserSizeCalculation(String resourceSpace, Long zuid) throws Exception {
            // Updates first and records second, so a test waiting on SCHEDULED also sees the
            // stored size.
            updateUserSize(resourceSpace, zuid);
            SCHEDULED.add(resourceSpace + ":" + zuid);
        }

        @Override
        public long getUserSize(String resourceSpace, Long zuid) {
            // The same test-set value for every space and user.
            return size;
        }
    }

    /** The product's event handler, keeping the async tasks. */
    public static class Events implements GraphicsEventHandler {
        /**
         * Holds the last job id issued; the first id handed out is 1.
         */
        static final AtomicLong NEXT = new AtomicLong();
        static final Map<Long, Map<String, Object>> TASKS = new ConcurrentHashMap<>();
        static final List<Long> REMOVED = new CopyOnWriteArrayList<>();

        public Long addAsyncJob(String space, String creator, int action, Map<String, Object> payload) {
            long id = NEXT.incrementAndGet();
            // Stores a copy of the payload, so later changes by the caller do not reach the stored
            // task.
            TASKS.put(id, new HashMap<>(payload));
            return id;
        }
        /**
         * REMOVED lets tests wait for a job to finish even after its task entry is gone.
         */
        public void removeAsyncJob(String space, Long id) { TASKS.remove(id); REMOVED.add(id); }
        /**
         * Null for an id that was removed or never added.
         */
        public Map getAsyncTaskInfo(long id) { return TASKS.get(id); }
        public void notifyListeners(int t, UserInfo o) { no(); }
        public void notifyListeners(int t, UserInfo o, Map<String, Object> d) { no(); }
        public void notifyListeners(int t, UserInfo o, Object r) { no(); }
        public void notifyListeners(int t, UserInfo o, Object r, Map<String, Object> d) { no(); }
        public void notifyAsyncListeners(int t, String rt, Long r, String ot, Long o) { no(); }
        public void notifyAsyncListeners(int t, String rt, Long r, String ot, Long o, Integer e) { no(); }
        public void notifyAsyncRepetitiveListener(int t, String rt, Long r, String ot, Long o) { no(); }
        public void notifyAsyncRepetitiveListener(int t, String rt, Long r, String ot) { no(); }
        public void notifyAsyncRepetitiveListener(int t, String rt, Long r, String ot, Long k, String x) { no(); }
        public void notifyAsyncListeners(String t, int a, String ut, Long u, String i, Long r) { no(); }
        public void notifyAsyncListeners(String t, int a, String ut, Long u, String i, Long r, String g) { no(); }
        public void notifyImageProcessListener(UserInfo u, int a, Long id, Long op, String i) { no(); }
        public void notifyAsyncRepetitiveListener(int t, String rt, Long r, String ot, Long o, String p, String u) { no(); }
        public void addAsyncDeleteJob(String c, String t, Long now) { no(); }
        public boolean deleteJob(String id, long at) { return no(); }
    }
}
