// Stand-in for the maker's job scheduler (com.zoho.scheduler): a job run once, at its time, by a new
// instance of its handler class (a RunnableJob with a no-argument constructor).
package com.zoho.scheduler;

public class OneTimeJob {

    private final long jobId;
    private final String handlerClassName;
    private long timeOfExecution = System.currentTimeMillis();

    public OneTimeJob(long jobId, String handlerClassName) {
        this.jobId = jobId;
        this.handlerClassName = handlerClassName;
    }

    // epoch milliseconds
    public void setTimeOfExecution(long timeOfExecution) {
        this.timeOfExecution = timeOfExecution;
    }

    long getJobId() {
        return jobId;
    }

    String getHandlerClassName() {
        return handlerClassName;
    }

    long getTimeOfExecution() {
        return timeOfExecution;
    }
}
