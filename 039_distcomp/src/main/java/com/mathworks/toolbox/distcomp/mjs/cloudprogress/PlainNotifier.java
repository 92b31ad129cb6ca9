/*
 * Sends each cloud progress event to every registered listener with no filtering. Each notify
 * method wraps the matching listener call in an EventDispatcher and hands it to one loop. That
 * loop calls it for each listener and logs any failure, then moves on.
 */
package com.mathworks.toolbox.distcomp.mjs.cloudprogress;

import com.mathworks.toolbox.distcomp.mjs.client.Log;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudCenterState;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudConsoleClusterInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;

/**
 * Notifies all listeners without filtering.
 */
public final class PlainNotifier implements CloudProgressNotifier {

    /**
     * Copy-on-write set: adding the same listener twice keeps one entry. Each loop walks a
     * snapshot, so a listener can add or remove listeners during a callback without disturbing the
     * loop in progress.
     */
    private final Set<CloudProgressListener> fListeners = new CopyOnWriteArraySet<CloudProgressListener>();

    @Override
    public void addListener(CloudProgressListener listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeListener(CloudProgressListener listener) {
        fListeners.remove(listener);
    }

    /**
     * Carries one event's arguments, captured from the caller's final parameters, and applies them
     * to a single listener.
     */
    public interface EventDispatcher {
        void dispatch(CloudProgressListener listener);
    }

    private void notifyListeners(EventDispatcher eventDispatcher) {
        for (CloudProgressListener listener : fListeners) {
            try {
                eventDispatcher.dispatch(listener);
            } catch (Throwable e) {
                Log.LOG.log(Level.SEVERE, "Failed to notify listener of cloud progress.", e);
            }
        }
    }

    @Override
    public void notifyClusterInfoReceived(final String clusterId, final CloudConsoleClusterInfo clusterInfo) {
        notifyListeners(new EventDispatcher() {
            @Override
            public void dispatch(CloudProgressListener listener) {
                listener.clusterInfoReceived(clusterId, clusterInfo);
            }
        });
    }

    @Override
    public void notifyState(final String clusterId, final CloudCenterState clusterState) {
        notifyListeners(new EventDispatcher() {
            @Override
            public void dispatch(CloudProgressListener listener) {
                listener.clusterState(clusterId, clusterState);
            }
        });
    }

    @Override
    public void notifyHeadnodeConnected(final String clusterId, final JobManagerServiceInfo headnode) {
        notifyListeners(new EventDispatcher() {
            @Override
            public void dispatch(CloudProgressListener listener) {
                listener.headnodeConnected(clusterId, headnode);
            }
        });
    }

    @Override
    public void notifyCommunicationSuccess(final String clusterId) {
        notifyListeners(new EventDispatcher() {
            @Override
            public void dispatch(CloudProgressListener listener) {
                listener.communicationSuccess(clusterId);
            }
        });
    }

    @Override
    public void notifyWorkersRegistered(final String clusterId,
                                                   final int workersRegistered,
                                                   final int workersRequested) {
        notifyListeners(new EventDispatcher() {
            @Override
            public void dispatch(CloudProgressListener listener) {
                listener.workersRegistered(clusterId, workersRegistered, workersRequested);
            }
        });
    }

    @Override
    public void notifyError(final String clusterId, final String error) {
        notifyListeners(new EventDispatcher() {
            @Override
            public void dispatch(CloudProgressListener listener) {
                listener.cloudProgressError(clusterId, error);
            }
        });
    }
}
