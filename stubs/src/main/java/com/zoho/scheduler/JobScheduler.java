// Stand-in for the maker's job scheduler (com.zoho.scheduler): one scheduled executor (a daemon thread)
// per pool name, running each one-time job at its time.
package com.zoho.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JobScheduler {

    private static final Logger LOGGER = Logger.getLogger(JobScheduler.class.getName());
    private static final Map<String, JobScheduler> POOLS = new ConcurrentHashMap<>();

    private final ScheduledExecutorService executor;

    private JobScheduler(String poolName) {
        executor = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "JobScheduler-" + poolName);
            thread.setDaemon(true);
            return thread;
        });
    }

    public static JobScheduler getInstance(String poolName) {
        return POOLS.computeIfAbsent(poolName, JobScheduler::new);
    }

    public void submitOneTimeJob(OneTimeJob job) {
        long delay = Math.max(0, job.getTimeOfExecution() - System.currentTimeMillis());
        executor.schedule(() -> run(job), delay, TimeUnit.MILLISECONDS);
    }

    private static void run(OneTimeJob job) {
        try {
            RunnableJob handler = (RunnableJob) Class.forName(job.getHandlerClassName()).getDeclaredConstructor().newInstance();
            handler.run(job.getJobId());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "One-time job " + job.getJobId() + " (" + job.getHandlerClassName() + ") failed", e);
        }
    }
}
