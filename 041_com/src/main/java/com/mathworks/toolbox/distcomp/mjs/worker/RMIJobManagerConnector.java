/*
 * Finds a job manager by name in an RMI registry and returns its proxy, retrying the lookup with a
 * fixed pause for as long as the name is not yet bound.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerRemote;

import java.io.Serializable;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;

/**
 * JobManagerConnector using RMI registries.
 */
public class RMIJobManagerConnector implements JobManagerConnector, Serializable {
    private static final long serialVersionUID = 1L;
    
    private final Registry fRegistry;
    /**
     * Pause in milliseconds between lookups, passed to Thread.sleep.
     */
    private final long     fConnectDelay;
    
    public RMIJobManagerConnector(Registry registry, long connectDelay) {
        fRegistry = registry;
        fConnectDelay = connectDelay;
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.JobManagerConnector#connect(java.lang.String, int, java.lang.String, com.mathworks.toolbox.distcomp.mjs.worker.WorkerLocal)
     */
    public JobManagerLocal connect(String jobManagerHost, int jobManagerPort, String jobManagerName, WorkerLocal worker)
            throws InterruptedException, RemoteException {
        JobManagerRemote remoteJobManager;
        // Retries only on NotBoundException, with no limit on attempts; a RemoteException
        // propagates at once, and an interrupt during the sleep ends the loop with
        // InterruptedException.
        while (true) {
            try {
                remoteJobManager = (JobManagerRemote)fRegistry.lookup(jobManagerName);
                return remoteJobManager.getJobManagerProxy();
            } catch (NotBoundException nbe) {
                Thread.sleep(fConnectDelay);
            }
        }
    }
}
