/*
 * Holds a serializable, immutable count of a worker pool's maximum, busy and idle workers, set
 * once in the constructor and read back through getters; the counts are stored as given without
 * being checked against each other.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import java.io.Serializable;

/**
 * This class encapsulates a summary of the worker pool state. 
 */
public class WorkerPoolSummary implements Serializable {

    /**
     * Fixed serialization version; changing it breaks reading summaries serialized under the old
     * value.
     */
    private static final long serialVersionUID = 0;

    private final int fMaxNumWorkers;
    private final int fNumBusyWorkers;
    private final int fNumIdleWorkers;

    public WorkerPoolSummary(int maxNumWorkers, int numBusyWorkers, int numIdleWorkers) {
        fMaxNumWorkers = maxNumWorkers;
        fNumBusyWorkers = numBusyWorkers;
        fNumIdleWorkers = numIdleWorkers;
    }

    public int getNumBusyWorkers() {
        return fNumBusyWorkers;
    }

    public int getNumIdleWorkers() {
        return fNumIdleWorkers;
    }

    public int getMaxNumWorkers() {
        return fMaxNumWorkers;
    }

}
