// Stand-in for the maker's job scheduler (com.zoho.scheduler): what a job handler implements.
package com.zoho.scheduler;

public interface RunnableJob {

    void run(long jobId) throws Exception;
}
