package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.worker.WorkerStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Contains information that is used by the pool resizer.
 */
public final class ResizeInfo implements Serializable {
    /** serial version UID. */
    private static final long serialVersionUID = 0L;

    /** defensive copy. */
    private final int[] fDesiredCapacity;
    /** defensive copy. */
    private final int[] fMaxCapacity;

    /** defensive copy + unmodifiableCollection. */
    private final Collection<WorkerStatus> fWorkerStatuses;

    /**
     * Constructor.
     * @param workerStatus Collection of {@link WorkerStatus}
     * @param desiredCapacity int array of the desired capacity of the job manager
     * @param maxCapacity int array of the max capacity of the job manager
     */
    ResizeInfo(final Collection<WorkerStatus> workerStatus,
               final int[] desiredCapacity,
               final int[] maxCapacity) {
        // Defensive copies
        fWorkerStatuses = new ArrayList<WorkerStatus>(workerStatus);
        // Arrays are cloned on the way in and on the way out, so neither the caller's arrays nor a
        // returned array can alter this object. The WorkerStatus elements themselves are shared,
        // not copied. A null argument throws NullPointerException here.
        fDesiredCapacity = desiredCapacity.clone();
        fMaxCapacity = maxCapacity.clone();
    }

    /**
     * @return A copy of the desired capacity.
     */
    public int[] getDesiredCapacity() {
        // Each call returns a new array, so callers may modify it freely.
        return fDesiredCapacity.clone();
    }

    /**
     * @return A copy of the maximum capacity.
     */
    public int[] getMaxCapacity() {
        return fMaxCapacity.clone();
    }

    /**
     * @return A list of the worker status's.
     */
    public Collection<WorkerStatus> getWorkerStatuses() {
        // Already has a defensive copy.
        return Collections.unmodifiableCollection(fWorkerStatuses);
    }
}
