package com.mathworks.toolbox.distcomp.mjs.cloudprogress;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudCenterState;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudConsoleClusterInfo;

/**
 * Listener of cloud progress events.
 */
public interface CloudProgressListener {

    /**
     * Receives notifications that information about the cluster has been received. With
     * FilteringNotifier in front, a repeat of this event for the same cluster is not delivered.
     */
    void clusterInfoReceived(String clusterId, CloudConsoleClusterInfo clusterInfo);
    
    /**
     * Receives notifications of cluster state changes.
     * 
     * @param clusterId the unique ID of the cluster.
     * @param clusterState the newly updated cluster state.
     */
    void clusterState(String clusterId, CloudCenterState clusterState);

    /**
     * Receives notifications of successful connection to the headnode.
     * 
     * @param clusterId the unique ID of the cluster.
     * @param headnode the job manager service available as the headnode.
     */
    void headnodeConnected(String clusterId, JobManagerServiceInfo headnode);

    /**
     * Receives notifications of successful communication with the headnode.
     * 
     * @param clusterId the unique ID of the cluster.
     */
    void communicationSuccess(String clusterId);

    /**
     * Receives notifications of workers registered with the MJS headnode.
     * 
     * @param clusterId the unique ID of the cluster.
     * @param workersRegistered the number of workers registered.
     * @param workersRequested the number of workers requested for the cluster.
     */
    void workersRegistered(String clusterId, int workersRegistered, int workersRequested);
    
    /**
     * Receives notifications of an error for the given cluster. FilteringNotifier always forwards
     * these, with no duplicate or ordering check.
     */
    void cloudProgressError(String clusterId, String error);
}
