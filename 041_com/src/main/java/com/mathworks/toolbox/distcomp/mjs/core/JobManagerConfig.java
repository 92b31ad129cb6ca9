/*
 * Immutable settings read by CoreJobManager: the thread count for dispatching and scheduling, the
 * heartbeat period and timeout for remote workers, and the resource selector for the greedy
 * strategy. Values are stored as given, without range checks.
 */
package com.mathworks.toolbox.distcomp.mjs.core;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.strategy.ResourceSelector;

public final class JobManagerConfig {

    private final int fNumTaskDispatcherThreads;
    private final long fWorkerHeartbeatPeriodMillis;
    private final long fWorkerTimeoutMillis;
    private final ResourceSelector fResourceSelector;

    public JobManagerConfig(int numTaskDispatcherThreads,
                            long workerHeartbeatPeriodMillis,
                            long workerTimeoutMillis,
                            ResourceSelector resourceSelector) {
        fNumTaskDispatcherThreads = numTaskDispatcherThreads;
        fWorkerHeartbeatPeriodMillis = workerHeartbeatPeriodMillis;
        fWorkerTimeoutMillis = workerTimeoutMillis;
        fResourceSelector = resourceSelector;
    }

    /**
     * The getters are package-private, so only code in this package reads the settings.
     */
    int getNumTaskDispatcherThreads() {
        return fNumTaskDispatcherThreads;
    }

    long getWorkerHeartbeatPeriodMillis() {
        return fWorkerHeartbeatPeriodMillis;
    }

    long getWorkerTimeoutMillis() {
        return fWorkerTimeoutMillis;
    }

    ResourceSelector getResourceSelector() {
        return fResourceSelector;
    }
}
