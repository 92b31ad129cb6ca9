package com.mathworks.toolbox.distcomp.mjs.worker.sessiontracking;

/**
 * All types of {@link Trackable}s used for workers.
 *
 */
public enum WorkerTrackableTypes implements TrackableType {
    /**
     * Part of AbstractTrackable equality, so WORKER and TASK never compare equal.
     */
    WORKER, TASK;
}
