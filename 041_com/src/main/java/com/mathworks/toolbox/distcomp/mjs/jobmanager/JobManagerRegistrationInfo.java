package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.RemoteWorkerListener;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerServiceJobManagerInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Used to communicate initial JobManager and Worker specific state between the 
 * server side and client side during registration.
 */
public final class JobManagerRegistrationInfo implements Serializable
{
    // Version number used for serialization
    private static final long serialVersionUID = 0;

    // The listener used by the worker on the client side
    private final RemoteWorkerListener fRemoteWorkerListener;

    // The established JobManagerProxy used for each JobManagerService
    private final Map<Integer, JobManagerProxy> fJobManagerProxies;
    
    // The resulting JobManagerSpecificState for the ServerWorker
    private final WorkerServiceJobManagerInfo fWorkerServiceJobManagerInfo;

    /**
     * Create the JobManagerRegistrationInfo object
     * @param remoteWorkerListenerProxy - the remote worker listener on the client side
     * @param jobManagerProxies - the initial ProxyMap required for registration
     * @param workerServiceJobManagerInfo - the ServerWorker specific State
     */
    JobManagerRegistrationInfo(RemoteWorkerListener remoteWorkerListenerProxy, 
            Map<Integer, JobManagerProxy> jobManagerProxies, WorkerServiceJobManagerInfo workerServiceJobManagerInfo)
    {
        // The listener and the worker info are stored as given and are not copied.
        fRemoteWorkerListener = remoteWorkerListenerProxy;
        // Copied so that later changes to the caller's map do not alter this registration info. A
        // null map throws NullPointerException here.
        fJobManagerProxies = new HashMap<Integer, JobManagerProxy>(jobManagerProxies);
        fWorkerServiceJobManagerInfo = workerServiceJobManagerInfo;
    }

    /**
     * @return the remote listener of the client side worker
     */
    public RemoteWorkerListener getRemoteWorkerListener()
    {
        return fRemoteWorkerListener;
    }

    /**
     * @return returns a copy of the initial proxies required to establish the ProxyMap
     */
    public Map<Integer, JobManagerProxy> getJobManagerProxies()
    {
        // A fresh copy on every call, so callers may add or remove entries without affecting this
        // object. The proxy objects themselves are still shared.
        return new HashMap<Integer, JobManagerProxy>(fJobManagerProxies);
    }

    /**
     * @return returns the ServerWorker specific state
     */
    public WorkerServiceJobManagerInfo getWorkerServiceJobManagerInfo()
    {
        return fWorkerServiceJobManagerInfo;
    }
}
