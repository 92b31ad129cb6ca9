package com.mathworks.toolbox.distcomp.jobmanager;

/**
 * Class for counting the number of jobs in the job manager's queue.
 * 
 * It is a singleton class, to ensure that only one instance is present to
 * count the jobs.
 * 
 */
public final class JobCounter {
    private static JobCounter sJobCounter = null;
    /**
     * The counts are static, so clear() and a later instance leave them unchanged. Only the
     * instance reference is reset.
     */
    private static int fNumQueuedJobs = 0;
    private static int fNumRunningJobs = 0;

    private JobCounter() {
    }

    /**
     * To be used by unit tests only. Allows creation of a second instance of
     * JobCounter.
     */
    static synchronized void clear() {
        sJobCounter = null;
    }

    /**
     * Gets the singleton JobCounter.
     */
    public static synchronized JobCounter instance() {
        // The instance is created on first call. After clear(), the next call creates a fresh one.
        if (sJobCounter == null)
            sJobCounter = new JobCounter();

        return sJobCounter;
    }

    /**
     * Increments the number of queued jobs.
     */
    synchronized public void incQueuedJobs() {
        fNumQueuedJobs++;
    }

    /**
     * Decrements the number of queued jobs.
     */
    synchronized public void decQueuedJobs() {
        // There is no lower bound. Decrementing past zero gives a negative count, which
        // queuedOrRunningJobsPresent reports as jobs present.
        fNumQueuedJobs--;
    }

    /**
     * Increments the number of running jobs.
     */
    synchronized public void incRunningJobs() {
        fNumRunningJobs++;
    }

    /**
     * Decrements the number of running jobs.
     */
    synchronized public void decRunningJobs() {
        fNumRunningJobs--;
    }

    /**
     * Increments the number of queued jobs by {@code value}.
     * @param value
     */
    synchronized public void incQueuedJobs(int value) {
        // value is added as given, so a negative value lowers the count.
        fNumQueuedJobs += value;
    }

    /**
     * Decrements the number of queued jobs by {@code value}.
     * @param value
     */
    synchronized public void decQueuedJobs(int value) {
        fNumQueuedJobs -= value;
    }

    /**
     * Increments the number of running jobs by {@code value}.
     * @param value
     */
    synchronized public void incRunningJobs(int value) {
        fNumRunningJobs += value;
    }

    /**
     * Decrements the number of running jobs by {@code value}.
     * @param value
     */
    synchronized public void decRunningJobs(int value) {
        fNumRunningJobs -= value;
    }

    /**
     * Checks if either queued or running jobs are still left in the job
     * manager's queue.
     */
    synchronized public boolean queuedOrRunningJobsPresent() {
        // This tests for non-zero rather than positive, so a negative count from unmatched
        // decrements also returns true.
        return fNumQueuedJobs != 0 || fNumRunningJobs != 0;
    }
    
    /**
     * Gets the number of queued jobs in the JobManager's database.
     * @return The number of queued jobs.
     */
    synchronized public int getNumQueuedJobs() {
        return fNumQueuedJobs;
    }
    
    /**
     * Gets the number of running jobs in the JobManager's database.
     * @return The number of running jobs.
     */
    synchronized public int getNumRunningJobs() {
        return fNumRunningJobs;
    }
}
