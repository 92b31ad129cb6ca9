/*
 * Client-side proxy for a remote worker. Each WorkerLocal method is forwarded to the WorkerRemote
 * that getRemoteObject obtains from the serialized proxy held by the DistcompServiceProxy base.
 * Arguments pass through unchanged, and the remote call's results and exceptions are returned to
 * the caller. getLogs is the one call that also sets up a callback: it exports the caller's stream
 * so the worker can write into it. getWorkerProperties makes no remote call and builds its result
 * from the identity values held by the base class.
 */
package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.remoteio.RemoteOutputStreamImpl;
import com.mathworks.toolbox.distcomp.service.DistcompServiceProxy;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.workunit.TaskAttemptIdentifier;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.concurrent.TimeUnit;

import net.jini.id.Uuid;

public class WorkerProxy extends DistcompServiceProxy implements WorkerLocal {
    /**
     * Fixes the serialized form's version so that proxies sent between JVMs deserialize as the
     * same class.
     */
    private static final long serialVersionUID = 1L;

    public WorkerProxy( final Worker worker,
                        final Uuid newProxyUUID,
                        final String[] newHostAddresses,
                        final String newHostName,
                        final String newComputerMLType,
                        final String newName,
                        final int requestedPort,
                        final String objectDescription ) throws IOException {
        // All identity and export arguments go to the base class, and getWorkerProperties later
        // reads them back through the inherited getters.
        super(worker,
            newProxyUUID,
            newHostAddresses,
            newHostName,
            newComputerMLType,
            newName,
            requestedPort,
            objectDescription );
    }

    @Override
    public int getLogLevel() throws RemoteException {
        return getRemoteObject().getLogLevel();
    }

    @Override
    public void setLogLevel( final int logLevel ) throws RemoteException,MJSException {
        getRemoteObject().setLogLevel( logLevel );
    }

    @Override
    public boolean okayToSubmitResult() throws RemoteException {
        return getRemoteObject().okayToSubmitResult();
    }

    @Override
    public String getFileDependencyDir() throws RemoteException {
        return getRemoteObject().getFileDependencyDir();
    }

    @Override
    public void makeJavaWorkerIdle( final JobAndTaskIdentifier jobAndTask ) throws
        PersistenceDirException, RemoteException {
        getRemoteObject().makeJavaWorkerIdle( jobAndTask );
    }

    @Override
    public String getWorkerDir() throws RemoteException {
        return getRemoteObject().getWorkerDir();
    }

    @Override
    public void notifyFunctionEvaluationComplete() throws RemoteException {
        getRemoteObject().notifyFunctionEvaluationComplete();
    }

    @Override
    public void cancelRunningTask( final TaskAttemptIdentifier taskAttemptIdentifier ) throws RemoteException {
        getRemoteObject().cancelRunningTask( taskAttemptIdentifier );
    }

    @Override
    public void executeTask( final JobAndTaskIdentifier identifier,
                             final int workerIndex, 
                             final boolean isBatchMode,
                             final int pctOfParent,
                             final UserIdentity userIdentity,
                             final CredentialProviderLocal credentialProvider)
        throws RemoteException, TaskExecutionException {
        // All six arguments are forwarded unchanged, including the caller's identity and
        // credential provider, so the task runs under whatever the worker makes of them.
        getRemoteObject().executeTask( identifier, workerIndex, isBatchMode, pctOfParent, userIdentity, credentialProvider );
    }

    @Override
    public JobAndTaskIdentifier getCurrentJobAndTask() throws RemoteException {
        return getRemoteObject().getCurrentJobAndTask();
    }

    @Override
    public JobAndTaskIdentifier getLastJobAndTask() throws RemoteException {
        return getRemoteObject().getLastJobAndTask();
    }

    @Override
    public JobManager getJobManager() throws RemoteException {
        return getRemoteObject().getJobManager();
    }

    @Override
    public void getLogs( final OutputStream outputStream,
                         final ExporterFactory clientExportFact ) throws IOException{
        // The caller's stream cannot be sent over the wire. It is wrapped in a remote output
        // stream exported with an exporter from the client's factory, so the worker's writes come
        // back to this JVM.
        final RemoteOutputStreamImpl remoteOutputStream = new RemoteOutputStreamImpl(
            outputStream,
            clientExportFact.createExporter() );
        // The exported stream's proxy is what is passed to the worker, not the local stream
        // itself.
        getRemoteObject().getLogs( remoteOutputStream.getProxy() );
    }

    @Override
    public void notifyTaskErrored( final JobAndTaskIdentifier jobAndTask, String errMsg ) throws RemoteException {
        getRemoteObject().notifyTaskErrored( jobAndTask, errMsg );
    }

    @Override
    public boolean hasRunningMatlab() throws RemoteException {
        return getRemoteObject().hasRunningMatlab();
    }

    @Override
    public void startMatlabRunning() throws MatlabFailedToStartException, RemoteException {
        getRemoteObject().startMatlabRunning();
    }

    @Override
    public void setParallelPortInfo( final JobAndTaskIdentifier jobAndTaskIdentifier,
                                     final String portInfo ) throws RemoteException {
        getRemoteObject().setParallelPortInfo( jobAndTaskIdentifier, portInfo );
    }

    @Override
    public String getParallelPortInfo() throws RemoteException {
        return getRemoteObject().getParallelPortInfo();
    }

    @Override
    public String waitforParallelPortInfo( final JobAndTaskIdentifier jobAndTaskIdentifier,
                                           final long timeout,
                                           final TimeUnit unit ) throws RemoteException {
        // The timeout and its unit are passed through as given, so the remote side decides how
        // long to wait.
        return getRemoteObject().waitforParallelPortInfo( jobAndTaskIdentifier, timeout, unit );
    }

    @Override
    public WorkerProperties getWorkerProperties() {
        // Built locally from inherited values, so this method declares no RemoteException. The
        // address array returned by the getter is cloned again by the WorkerProperties
        // constructor.
        return new WorkerProperties( getID(),
                                     getHostName(),
                                     getComputerMLType(),
                                     getName(),
                                     getAllHostAddresses() );
    }

    /**
     * Every forwarding method goes through this cast of the base's deserialized proxy, so a
     * deserialization failure surfaces from whichever call triggered it.
     */
    private WorkerRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException {
        return (WorkerRemote)getSerializedProxy();
    }
}
