/*
 * Registers a remote worker with a job manager on behalf of a worker service. register first gets
 * a job manager proxy through the supplied connector, using the host, lookup port and name from
 * the worker configuration, and records that proxy in the configuration. It then registers the
 * remote worker together with the service's proxy and the current transfer encryptor. It copies
 * the returned job manager proxies and info onto the service and hands back the listener from the
 * reply.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.RegistrationFailedException;
import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.RemoteWorker;
import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.RemoteWorkerListener;
import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.RemoteWorkerRegistrationServer;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerRegistrationInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.RegistrationAuthority;
import com.mathworks.toolbox.distcomp.mjs.service.PersistenceDirException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.rmi.RemoteException;

import org.jetbrains.annotations.NotNull;

final class JobManagerRegistrationServer implements RemoteWorkerRegistrationServer {
    private final WorkerService fWorker;
    private final JobManagerConnector fConnector;

    JobManagerRegistrationServer(final @NotNull WorkerService worker, final @NotNull JobManagerConnector connector) {
        fWorker = worker;
        fConnector = connector;
    }

    @Override
    public RemoteWorkerListener register(final RemoteWorker remoteWorker) throws RegistrationFailedException, InterruptedException {
        JobManagerLocal jobManager;
        try {
            jobManager = connectToJobManager();
            CryptoModule cryptoModule = fWorker.getTransferCryptoModule().getCurrentModule();
            // The encryptor comes from whichever crypto module is current at the moment of this
            // call.
            final JobManagerRegistrationInfo registrationInfo = jobManager.register(remoteWorker, fWorker.getProxy(), cryptoModule.getEncryptor());
            fWorker.setJobManagerProxies(registrationInfo.getJobManagerProxies());
            fWorker.setJobManagerInfo(registrationInfo.getWorkerServiceJobManagerInfo());
            return registrationInfo.getRemoteWorkerListener();
        } catch (RemoteException | CryptoException | RegistrationAuthority.RegistrationFailedException e) {
            Logger.log(DistcompLevel.ONE, this, "[" + fWorker.getName() + "] Failed to register with job manager", e);
            throw new RegistrationFailedException(e);
        }
    }

    private JobManagerLocal connectToJobManager() throws RemoteException, InterruptedException {
        final String jobManagerHost = fWorker.getWorkerConfiguration().getJobManagerHostName();
        final int lookupPort = fWorker.getWorkerConfiguration().getLookupPort();
        final String jobManagerName = fWorker.getWorkerConfiguration().getJobManagerName();

        final JobManagerLocal jobManager = fConnector.connect(jobManagerHost, lookupPort, jobManagerName, fWorker.getProxy());

        // Persisting the proxy is best effort: a PersistenceDirException is swallowed and the
        // connected proxy is still returned.
        try {
            fWorker.getWorkerConfiguration().setJobManagerProxy(jobManager);
        } catch (final PersistenceDirException pdEx) {
            // Failing to persist the proxy does not fail registration.
        }

        return jobManager;
    }

    @Override
    public String toString() {
        // Fixed label used wherever this server is shown as a string.
        return "Job Manager";
    }
}
