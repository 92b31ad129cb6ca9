/*
 * Takes a serializable snapshot of one worker's name, host, operating system, state and idle time,
 * all held in final fields. The static create factory is the only way to build one, because the
 * constructor is private.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.core.worker.State;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.OperatingSystem;

import java.io.Serializable;

/**
 * Represents the status of a worker.
 */
public final class WorkerStatus implements Serializable {
    private static final long serialVersionUID = 0L;

    private final String fName;
    private final String fHost;
    private final OperatingSystem fOperatingSystem;
    private final State fState;
    /**
     * Idle time in nanoseconds. It is zero for any worker that was not IDLE when the snapshot was
     * taken, so callers should check getState to tell a busy worker from one that has just become
     * idle.
     */
    private final long fIdleTimeNanos;

    /**
     * Reads the name and host from the worker's proxy, then reads the type, idle time and state
     * from the worker itself.
     */
    public static WorkerStatus create(final MJSWorker worker) {
        final String name = worker.getWorkerProxy().getName();
        final String host = worker.getWorkerProxy().getHostName();
        final OperatingSystem type = worker.getType();

        // Idle time is only reported for idle workers.
        long idleTimeNanos = worker.getIdleTimeNanos();
        final State state = worker.getState();
        // For example, a worker that reports 5,000,000,000 ns of idle time while in any state
        // other than IDLE is stored with 0.
        if (state != State.IDLE) {
            idleTimeNanos = 0L;
        }

        return new WorkerStatus(name, host, type, state, idleTimeNanos);
    }

    private WorkerStatus(final String name, final String host, final OperatingSystem operatingSystem,
                        final State state, final long idleTimeNanos) {
        fName = name;
        fHost = host;
        fOperatingSystem = operatingSystem;
        fState = state;
        fIdleTimeNanos = idleTimeNanos;
    }

    public String getName() {
        return fName;
    }

    public String getHost() {
        return fHost;
    }

    public OperatingSystem getOperatingSystem() {
        return fOperatingSystem;
    }

    public State getState() {
        return fState;
    }

    public long getIdleTimeNanos() {
        return fIdleTimeNanos;
    }
}
