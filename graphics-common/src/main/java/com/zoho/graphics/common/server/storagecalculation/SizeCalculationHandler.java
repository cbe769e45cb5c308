/*
 * Periodically works through the cluster-wide active-users map and asks the storage layer to
 * schedule a size calculation for every resource space listed under each user. When configuration
 * enables it, initSizeCalculationThread schedules run on a pool with a fixed delay. Each run
 * handles only the keys owned by the local Hazelcast member. A user's entry is removed only after
 * all of that user's spaces were scheduled.
 */
package com.zoho.graphics.common.server.storagecalculation;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;
import com.hazelcast.splitbrainprotection.SplitBrainProtectionException;
import com.zoho.components.server.util.IOUtil;
import com.zoho.conf.Configuration;
import com.zoho.graphics.collaboration.util.HazelcastUtil;
import com.zoho.graphics.common.lookup.CommonAPILookUp;
import com.zoho.graphics.common.server.storagecalculation.api.UserStorageAPI;

import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SizeCalculationHandler implements Runnable
{
    private static final Logger LOGGER = Logger.getLogger(SizeCalculationHandler.class.getName());
    
    private static final int SIZE_CALC_THREAD_POOL_SIZE = 10;
    
    private static final long SIZE_CALC_THREAD_INIT_DELAY = 1 * 1000; // 1 Sec
    
    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms; with a fixed delay, this gap is counted from the end of
     * one run to the start of the next.
     */
    private static final long SIZE_CALC_THREAD_INTERVAL = 6 * 60 * 60 * 1000; //6 Hrs
    
    private HazelcastInstance hazelcastInst = null;
    
    public SizeCalculationHandler(HazelcastInstance hazelcastInst)
    {
        this.hazelcastInst = hazelcastInst;
    }

    public void run()
    {
        try
        {
            IMap<Long, Set<Long>> activeUsersMap = hazelcastInst.getMap("activeUsersMap");
            LOGGER.log(Level.INFO, "Size calculation thread is running .Active users in HZ map: {0}", new String[] {activeUsersMap.entrySet().toString()});
            
            // localKeySet holds only the keys this member owns, so in one round the cluster
            // members split the users between them instead of repeating the work.
            Set<Long> zuids = activeUsersMap.localKeySet();
            for (long zuid : zuids)
            {
                // A failure for one user is logged and the loop goes on; that user's entry is not
                // removed, so the user is tried again on the next run.
                try
                {
                    Set<Long> dbSpaces = activeUsersMap.get(zuid);
                    for (long dbSpace : dbSpaces)
                    {
                        UserStorageAPI userStorageAPI = CommonAPILookUp.getInstance().getUserStorageAPI(String.valueOf(dbSpace));
                        userStorageAPI.scheduleUserSizeCalculation(String.valueOf(dbSpace), zuid);
                    }
                    // The two-argument remove deletes the entry only if it still equals the set
                    // read above, so a space added in the meantime keeps the entry for the next
                    // run.
                    activeUsersMap.remove(zuid, dbSpaces);
                }
                catch (Exception e)
                {
                    LOGGER.log(Level.SEVERE, "Exception in size calculation thread Zuids - {0}, Exception - {1}", new String[] {zuids.toString(),IOUtil.getExceptionAsString(e)});
                }
            }
        }
        catch (SplitBrainProtectionException e) 
        {
            // Only this exception is caught at this level; under ScheduledExecutorService rules,
            // any other exception leaving run cancels all later runs.
            LOGGER.log(Level.SEVERE, "SplitBrainProtection stopped the following operation. Exception: {0}", new String[]{ IOUtil.getExceptionAsString(e)});
        }
    }

    /**
     * Init user size calculation thread
     */
    public static void initSizeCalculationThread() throws Exception
    {
        HazelcastInstance hazelcastInst = HazelcastUtil.getHazelcastInstance();
        // The default is false, so nothing is scheduled unless the property is set to true.
        boolean isSizeCalculationThreadEnabled = Configuration.getBoolean("SIZE_CALCULATION_THREAD_ENABLED", "false");
        if (isSizeCalculationThreadEnabled)
        {
            SizeCalculationHandler sizeCalcHandler = new SizeCalculationHandler(hazelcastInst);
            ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(SIZE_CALC_THREAD_POOL_SIZE);
            pool.scheduleWithFixedDelay(sizeCalcHandler, SIZE_CALC_THREAD_INIT_DELAY, SIZE_CALC_THREAD_INTERVAL, TimeUnit.MILLISECONDS);
            LOGGER.log(Level.INFO, "Initializing SizeCalculation thread");
        }
    }
}
