/*
 * Immutable snapshot of a job manager node's figures, adding JVM heap size, database size,
 * database cache size, worker lease timeout and worker hostnames and names to the base node info.
 * Both name arrays are copied on the way in and again by each getter, so callers can never change
 * the stored state. Equality, hashing and the text form each build on the base class's version.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.service.NodeInfo;

import java.util.Arrays;

public class JobManagerNodeInfo extends NodeInfo {

    private final long fVMHeapSize;
    private final long fDatabaseSize;
    private final long fCacheSize;
    private final long fWorkerLeaseTimeout;
    private final String[] fWorkerHostnames;
    private final String[] fWorkerNames;

    /**
     * Simple constructor.
     */
    public JobManagerNodeInfo(long vmHeapSize, long databaseSize, long cacheSize, long workerLeaseTimeout, String[] workerHostnames, String[] workerNames) {
        this.fVMHeapSize = vmHeapSize;
        this.fDatabaseSize = databaseSize;
        this.fCacheSize = cacheSize;
        this.fWorkerLeaseTimeout = workerLeaseTimeout;
        // A null array stays null rather than becoming empty, and the getter then returns null as
        // well.
        this.fWorkerHostnames = workerHostnames == null ? null : Arrays.copyOf(workerHostnames, workerHostnames.length);
        this.fWorkerNames = workerNames == null ? null : Arrays.copyOf(workerNames, workerNames.length);
    }

    /**
     * @return the database size.
     */
    public long getDatabaseSize() {
        return this.fDatabaseSize;
    }

    /**
     * @return the amount of memory that the JVM can use.
     */
    public long getVMHeapSize() {
        return this.fVMHeapSize;
    }

    /**
     * @return the size of the database cache.
     */
    public long getDatabaseCacheSize() {
        return this.fCacheSize;
    }

    /**
     * @return the time a worker can be out of contact with the job manager.
     */
    public long getWorkerLeaseTimeout() {
        return this.fWorkerLeaseTimeout;
    }

    /**
     * @return the list of worker hostnames (note: maybe an empty array).
     */
    public String[] getWorkerHostnames() {
        return this.fWorkerHostnames == null ? null : Arrays.copyOf(this.fWorkerHostnames, this.fWorkerHostnames.length);
    }

    /**
     * @return the list of worker names (note: maybe an empty array).
     */
    public String[] getWorkerNames() {
        return this.fWorkerNames == null ? null : Arrays.copyOf(this.fWorkerNames, this.fWorkerNames.length);
    }

    /** @inheritDoc */
    @Override
    public boolean equals(Object o) {
        // Any subclass instance passes this check, unlike an exact class comparison.
        if (o == null || !(o instanceof JobManagerNodeInfo)) {
            return false;
        }
        JobManagerNodeInfo objToTestAgainst = (JobManagerNodeInfo) o;

        // The cache size takes no part in equality or in hashCode, so infos that differ only in
        // cache size are equal; name arrays must match element by element in order.
        return super.equals(objToTestAgainst)
                && this.fVMHeapSize == objToTestAgainst.fVMHeapSize
                && this.fDatabaseSize == objToTestAgainst.fDatabaseSize
                && this.fWorkerLeaseTimeout == objToTestAgainst.fWorkerLeaseTimeout
                && Arrays.equals(this.fWorkerHostnames, objToTestAgainst.fWorkerHostnames)
                && Arrays.equals(this.fWorkerNames, objToTestAgainst.fWorkerNames);
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XORing its high and low 32 bits, e.g. a heap size of
        // 4294967298 (2^32 + 2) gives 2 ^ 1 = 3; the folds and both array hashes are then XORed
        // together.
        return (int) (this.fVMHeapSize
                ^ (this.fVMHeapSize >>> 32))
                ^ (int) (this.fDatabaseSize
                ^ (this.fDatabaseSize >>> 32))
                ^ (int) (this.fWorkerLeaseTimeout
                ^ (this.fWorkerLeaseTimeout >>> 32))
                ^ Arrays.hashCode(this.fWorkerHostnames)
                ^ Arrays.hashCode(this.fWorkerNames);
    }

    @Override
    public String toString() {
        // Base class text followed by one labelled, newline-terminated line per field; the cache
        // size is not printed.
        String output = super.toString();

        output += "VMHeapSize:         ".concat(String.valueOf(this.fVMHeapSize)).concat("\n");
        output += "DatabaseSize:       ".concat(String.valueOf(this.fDatabaseSize)).concat("\n");
        output += "WorkerLeaseTimeout: ".concat(String.valueOf(this.fWorkerLeaseTimeout)).concat("\n");
        output += "WorkerHostnames:    " + toString(this.fWorkerHostnames) + "\n";
        output += "WorkerNames:        " + toString(this.fWorkerNames) + "\n";

        return output;
    }
}
