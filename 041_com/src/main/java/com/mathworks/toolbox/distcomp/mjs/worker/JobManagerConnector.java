/*
 * Declares one operation: find a job manager by host, lookup port and name, and return a proxy the
 * given worker can use.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;

import java.rmi.RemoteException;

public interface JobManagerConnector {
    JobManagerLocal connect(final String host, final int port, final String jobManagerName,
                            final WorkerLocal worker) throws RemoteException, InterruptedException;
}
