package com.mathworks.toolbox.distcomp.mjs.worker.sessiontracking;

/**
 * All types of lifecycle events seen when tracking workers.
 *
 */
public enum WorkerLifecycleEventTypes implements LifecycleEventType {
    /**
     * RUNNING is only sent by heartbeats, between STARTED and STOPPED.
     */
    STARTED, RUNNING, STOPPED;
}
