package com.mathworks.toolbox.distcomp.mjs.cloudprogress;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudCenterState;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudConsoleClusterInfo;

/**
 * Notifier of cloud progress events to listeners.
 */
public interface CloudProgressNotifier {

    /**
     * Adds a new CloudProgressListener to receive notifications on progress updates
     * 
     * @param listener   the listener to add.
     */
    void addListener(CloudProgressListener listener);

    /**
     * Removes a CloudProgressListener.
     * 
     * @param listener   the listener to remove.
     */
    void removeListener(CloudProgressListener listener);
    
    /**
     * Notifies listeners that information about the given cluster has been received.
     * Implementations may drop repeats: FilteringNotifier forwards this only for a new cluster ID
     * or when it advances the progress state. PlainNotifier always forwards it.
     */
    void notifyClusterInfoReceived(String clusterId, CloudConsoleClusterInfo clusterInfo);

    /**
     * Notifies listeners of a cluster state change.
     * 
     * @param clusterId the unique ID of the cluster.
     * @param clusterState the newly updated cluster state.
     */
    void notifyState(String clusterId, CloudCenterState clusterState);

    /**
     * Notifies listeners of successful connection to the headnode.
     * 
     * @param clusterId the unique ID of the cluster.
     * @param headnode the job manager service available as the headnode.
     */
    void notifyHeadnodeConnected(String clusterId, JobManagerServiceInfo headnode);

    /**
     * Notifies listeners of successful communication with the headnode.
     * 
     * @param clusterId the unique ID of the cluster.
     */
    void notifyCommunicationSuccess(String clusterId);

    /**
     * Notifies listeners of the number of workers registered with the MJS headnode.
     * 
     * @param clusterId the unique ID of the cluster.
     * @param workersRegistered the number of workers registered.
     * @param workersRequested the number of workers requested for the cluster.
     */
    void notifyWorkersRegistered(String clusterId, int workersRegistered, int workersRequested);

    /**
     * Notifies listeners of an error condition that has occurred as result of cloud progress for the
     * given cluster.
     *
     * @param clusterId the unique ID of the cluster.
     * @param error the error message received.
     */
    void notifyError(String clusterId, String error);
}
