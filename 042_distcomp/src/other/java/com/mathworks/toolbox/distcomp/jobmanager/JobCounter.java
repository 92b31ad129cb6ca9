/*
 * Keeps one process-wide count of queued and running jobs, created lazily by instance(). The
 * static methods lock the class and the instance methods lock the counter, so each update is
 * atomic.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

public final class JobCounter {
    private static JobCounter sJobCounter;
    private int fNumQueuedJobs;
    private int fNumRunningJobs;

    private JobCounter() {
        fNumQueuedJobs = 0;
        fNumRunningJobs = 0;
    }

    /**
     * Drops the shared counter, so the next instance() call starts again from zero; code still
     * holding the old reference keeps updating that old object.
     */
    static synchronized void clear() {
        sJobCounter = null;
    }

    public static synchronized JobCounter instance() {
        if (sJobCounter == null) {
            sJobCounter = new JobCounter();
        }
        return sJobCounter;
    }

    public synchronized void incQueuedJobs() {
        fNumQueuedJobs++;
    }

    /**
     * Decrements have no lower bound, so unmatched calls make a count negative.
     */
    public synchronized void decQueuedJobs() {
        fNumQueuedJobs--;
    }

    public synchronized void incRunningJobs() {
        fNumRunningJobs++;
    }

    public synchronized void decRunningJobs() {
        fNumRunningJobs--;
    }

    public synchronized void incQueuedJobs(int numToInc) {
        fNumQueuedJobs += numToInc;
    }

    public synchronized void decQueuedJobs(int numToDec) {
        fNumQueuedJobs -= numToDec;
    }

    public synchronized void incRunningJobs(int numToInc) {
        fNumRunningJobs += numToInc;
    }

    public synchronized void decRunningJobs(int numToDec) {
        fNumRunningJobs -= numToDec;
    }

    /**
     * Tests for non-zero rather than positive, so a negative count also reports true:
     * incQueuedJobs(2) followed by decQueuedJobs(3) leaves -1 and returns true.
     */
    public synchronized boolean queuedOrRunningJobsPresent() {
        return (fNumQueuedJobs != 0 || fNumRunningJobs != 0);
    }

    public synchronized int getNumQueuedJobs() {
        return fNumQueuedJobs;
    }

    public synchronized int getNumRunningJobs() {
        return fNumRunningJobs;
    }
}
