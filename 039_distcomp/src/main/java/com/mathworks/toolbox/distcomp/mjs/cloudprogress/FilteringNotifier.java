/*
 * Forwards cloud progress events to a wrapped notifier, dropping ones that repeat or go backwards
 * for the cluster last forwarded. Each notify method asks a private check whether to forward. The
 * check compares the event with the last cluster ID, progress state, cluster state and worker
 * count, and records the new values when it passes. All four records are shared across calls and
 * guarded by one lock. Errors skip the check and leave the records unchanged.
 */
package com.mathworks.toolbox.distcomp.mjs.cloudprogress;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudCenterState;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudConsoleClusterInfo;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Filters cloud progress to prevent duplicate and out-of-order updates per cluster.
 * <p>
 * This filter tracks cluster events by ID and does not forward duplicate events or events that
 * are older than the last forwarded one. An event for a different cluster ID than the last one
 * is always forwarded.
 */
public final class FilteringNotifier implements CloudProgressNotifier {

    /**
     * Downstream notifier that gets every event passing the filter; it also owns the listener set,
     * so listener calls go straight to it.
     */
    private final CloudProgressNotifier fNotifier;

    /**
     * Guards the four records below as one unit. It is reentrant, so the three-argument checks can
     * call the two-argument check while already holding it.
     */
    private final Lock fLock = new ReentrantLock();
    private String fLastNotifiedClusterId = "";
    private CloudProgressState fLastNotifiedProgressState = CloudProgressState.UNDEFINED;
    private CloudCenterState fLastNotifiedClusterState = CloudCenterState.UNDEFINED;
    /**
     * Worker count from the last forwarded worker event. It is only overwritten, never reset,
     * because a new cluster ID passes the base check anyway.
     */
    private int fLastNumWorkers = 0;

    public FilteringNotifier(CloudProgressNotifier notifier) {
        assert notifier != null : "The CloudProgressNotifier must not be null";

        fNotifier = notifier;
    }

    @Override
    public void addListener(CloudProgressListener listener) {
        fNotifier.addListener(listener);
    }

    @Override
    public void removeListener(CloudProgressListener listener) {
        fNotifier.removeListener(listener);
    }

    /**
     * {@inheritDoc}
     * 
     * Duplicates and out-of-sequence events are not forwarded.
     */
    @Override
    public void notifyClusterInfoReceived(String clusterId, CloudConsoleClusterInfo clusterInfo) {
        if (checkShouldNotifyAndUpdate(clusterId, CloudProgressState.CLUSTER_INFO_RECEIVED)) {
            fNotifier.notifyClusterInfoReceived(clusterId, clusterInfo);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * Duplicates and out-of-sequence events are not forwarded.
     */
    @Override
    public void notifyState(String clusterId, CloudCenterState clusterState) {
        if (checkShouldNotifyAndUpdate(clusterId, CloudProgressState.CLUSTER_STATE, clusterState)) {
            fNotifier.notifyState(clusterId, clusterState);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * Duplicates and out-of-sequence events are not forwarded.
     */
    @Override
    public void notifyHeadnodeConnected(String clusterId, JobManagerServiceInfo headnode) {
        if (checkShouldNotifyAndUpdate(clusterId, CloudProgressState.HEADNODE_CONNECTED)) {
            fNotifier.notifyHeadnodeConnected(clusterId, headnode);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * Duplicates and out-of-sequence events are not forwarded.
     */
    @Override
    public void notifyCommunicationSuccess(String clusterId) {
        if (checkShouldNotifyAndUpdate(clusterId, CloudProgressState.COMMUNICATION_SUCCESS)) {
            fNotifier.notifyCommunicationSuccess(clusterId);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * Duplicates and out-of-sequence events are not forwarded.
     */
    @Override
    public void notifyWorkersRegistered(String clusterId, int workersRegistered, int workersRequested) {
        if (checkShouldNotifyAndUpdate(clusterId, CloudProgressState.WORKERS_REGISTERED, workersRegistered)) {
            fNotifier.notifyWorkersRegistered(clusterId, workersRegistered, workersRequested);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * Errors are always forwarded.
     */
    @Override
    public void notifyError(String clusterId, String error) {
        fNotifier.notifyError(clusterId, error);
    }

    private boolean checkShouldNotifyAndUpdate(String clusterId, CloudProgressState progressState) {
        fLock.lock();
        try {
            // clusterId must not be null because equals is called on it. A new cluster always
            // passes. The same cluster passes only when the state is strictly later in compareTo
            // order, so an equal state counts as a duplicate.
            boolean shouldNotify = (!clusterId.equals(fLastNotifiedClusterId)) ||
                    progressState.compareTo(fLastNotifiedProgressState) > 0;
            if (shouldNotify) {
                fLastNotifiedClusterId = clusterId;
                fLastNotifiedProgressState = progressState;
            }

            return shouldNotify;
        } finally {
            fLock.unlock();
        }
    }

    private boolean checkShouldNotifyAndUpdate(String clusterId, CloudProgressState progressState,
                                               CloudCenterState clusterState) {
        fLock.lock();
        try {
            // If the base check passes, the || skips the comparison, but the cluster state is
            // still recorded. Repeated CLUSTER_STATE events for one cluster fail the base check,
            // so only a later cluster state lets them through.
            boolean shouldNotify = checkShouldNotifyAndUpdate(clusterId, progressState) ||
                    clusterState.compareTo(fLastNotifiedClusterState) > 0;
            if (shouldNotify) {
                fLastNotifiedClusterState= clusterState;
            }

            return shouldNotify;
        } finally {
            fLock.unlock();
        }
    }

    private boolean checkShouldNotifyAndUpdate(String clusterId, CloudProgressState progressState,
                                               int numWorkers) {
        fLock.lock();
        try {
            // Example: the last event is cluster c1, WORKERS_REGISTERED with 3 workers. Another 3
            // for c1 fails both tests and is dropped. A count of 5 is forwarded and stored, and a
            // later 4 is dropped.
            boolean shouldNotify = checkShouldNotifyAndUpdate(clusterId, progressState) ||
                                    numWorkers > fLastNumWorkers;
            if (shouldNotify) {
                fLastNumWorkers = numWorkers;
            }

            return shouldNotify;
        } finally {
            fLock.unlock();
        }
    }
}
