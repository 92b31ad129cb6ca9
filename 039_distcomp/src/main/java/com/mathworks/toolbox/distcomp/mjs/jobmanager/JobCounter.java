package com.mathworks.toolbox.distcomp.mjs.jobmanager;

/**
 * Counter to keep track of the number of running and queued jobs.
 */
public final class JobCounter {
    /**
     * Neither count has a lower bound. Unmatched decrements leave a negative value rather than
     * stopping at zero.
     */
    private int fNumQueuedJobs;
    private int fNumRunningJobs;

    public JobCounter() {
        fNumQueuedJobs = 0;
        fNumRunningJobs = 0;
    }

    /**
     * @threadModel This method is thread safe.
     */
    public synchronized void incQueuedJobs() {
        fNumQueuedJobs++;
    }

    /**
     * @threadModel This method is thread safe.
     */
    public synchronized void decQueuedJobs() {
        fNumQueuedJobs--;
    }

    /**
     * @threadModel This method is thread safe.
     */
    public synchronized void incRunningJobs() {
        fNumRunningJobs++;
    }

    /**
     * @threadModel This method is thread safe.
     */
    public synchronized void decRunningJobs() {
        fNumRunningJobs--;
    }
    
    /**
     * numJobs is applied as given. A negative value moves the count the other way.
     */
    public synchronized void incQueuedJobs(int numJobs) {
        fNumQueuedJobs += numJobs;
    }

    public synchronized void decQueuedJobs(int numJobs) {
        fNumQueuedJobs -= numJobs;
    }
    
    public synchronized void incRunningJobs(int numJobs) {
        fNumRunningJobs += numJobs;
    }

    public synchronized void decRunningJobs(int numJobs) {
        fNumRunningJobs -= numJobs;
    }
    
    /**
     * @threadModel This method is thread safe.
     */
    public synchronized boolean queuedOrRunningJobsPresent() {
        // Only a positive count counts as present. A count driven negative reads as no jobs.
        return (fNumQueuedJobs > 0 || fNumRunningJobs > 0);
    }

    /**
     * @return fNumQueuedJobs
     * @threadModel This method is thread safe.
     */
    public synchronized int getNumQueuedJobs() {
        return fNumQueuedJobs;
    }

    /**
     * @return fNumRunningJobs
     * @threadModel This method is thread safe.
     */
    public synchronized int getNumRunningJobs() {
        return fNumRunningJobs;
    }

    /**
     * @threadModel This method is thread safe.
     */
    public synchronized void reset() {
        // Both counts are cleared under one lock hold, so no reader sees one reset without the
        // other.
        fNumQueuedJobs = fNumRunningJobs = 0;
    }

}
