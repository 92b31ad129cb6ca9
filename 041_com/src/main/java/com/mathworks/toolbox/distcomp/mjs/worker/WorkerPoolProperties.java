package com.mathworks.toolbox.distcomp.mjs.worker;

/**
 * This class encapsulates the properties of a pool of workers. Specifically, only arrays of
 * {@code WorkerProperties} objects are stored.
 */
public class WorkerPoolProperties {

    /**
     * Both arrays are copied on the way in and on the way out, so a caller cannot change the
     * stored arrays through its own reference.
     */
    private final WorkerProperties[] fIdleWorkerProperties; /* Properties of idle workers */
    private final WorkerProperties[] fBusyWorkerProperties; /* Properties of busy workers */

    public WorkerPoolProperties(WorkerProperties[] idleWorkerProperties,
                                WorkerProperties[] busyWorkerProperties) {
        // Null arrays throw here. The copy is shallow, so the WorkerProperties elements themselves
        // are shared with the caller.
        fIdleWorkerProperties = idleWorkerProperties.clone();
        fBusyWorkerProperties = busyWorkerProperties.clone();
    }

    /**
     * Return an array of {@code WorkerProperties} objects describing all the idle workers.
     *
     * @return All the properties of idle workers.
     */
    public WorkerProperties[] getIdleWorkerProperties() {
        return fIdleWorkerProperties.clone();
    }

    /**
     * Return an array of {@code WorkerProperties} objects describing all the busy workers.
     *
     * @return All the properties of busy workers.
     */
    public WorkerProperties[] getBusyWorkerProperties() {
        return fBusyWorkerProperties.clone();
    }
}
