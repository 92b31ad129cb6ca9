package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.remoteio.RemoteOutputStreamImpl;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceProxy;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAttemptIdentifier;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.jini.id.Uuid;

/**
 * Remotely accessible Worker. Actual work is done by a wrapped Worker on a Worker machine.
 */
public class WorkerProxy extends DistcompServiceProxy implements WorkerLocal {

    private static final long serialVersionUID = 1L;

    /**
     * The releases come from this field, not from the remote worker, so getWorkerProperties
     * reports what was given at construction.
     */
    private Set<String> fSupportedReleases;

    /**
     * Constructor for an un-started remote WorkerProxy.
     *
     * @param server          The adapter for server operations.
     * @param id              The Uuid for the worker.
     * @param boundInterfaces The interfaces the worker is bound to.
     * @param serviceHost     The host on which the worker is running.
     * @param serviceArch     The MATLAB type for the architecture.
     * @param serviceName     The name of the worker.
     * @param portNumber      The port the worker can be contacted at.
     * @param web_UrlMapping  Applicable for WebWorkers only - this is the preferred mapping for the
     *                        Lookup service URL://WebLookupService/<nameservice>/<mapping>
     * @param supportedReleases All releases with which this worker is compatible for evaluating tasks.
     * @throws IOException If the worker cannot be started.
     */
    public WorkerProxy( final Worker server,
                        final Uuid id,
                        final String[] boundInterfaces,
                        final String serviceHost,
                        final String serviceArch,
                        final String serviceName,
                        final int portNumber,
                        final String web_UrlMapping,
                        final Set<String> supportedReleases ) throws IOException {

        super( server, id, boundInterfaces, serviceHost, serviceArch, serviceName, portNumber, web_UrlMapping );
        // A copy, so the caller's set can change without affecting this proxy; a null set throws
        // NullPointerException.
        fSupportedReleases = new HashSet<String>( supportedReleases );
    }

    /**
     * @return {@inheritDoc}
     */
    @Override
    public int getLogLevel() throws RemoteException, MJSException {
        // This and every delegating method below first resolve the remote worker through
        // getRemoteObject, so a proxy that cannot be deserialized fails each call before anything
        // reaches the worker.
        return getRemoteObject().getLogLevel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLogLevel( int logLevel ) throws RemoteException, MJSException {
        getRemoteObject().setLogLevel( logLevel );
    }

    /**
     * @return {@inheritDoc}
     */
    @Override
    public boolean okayToSubmitResult() throws RemoteException {
        return getRemoteObject().okayToSubmitResult();
    }

    /**
     * @return {@inheritDoc}
     */
    @Override
    public String getFileDependencyDir() throws RemoteException {
        return getRemoteObject().getFileDependencyDir();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void makeJavaWorkerIdle( JobAndTaskIdentifier jobAndTaskIdentifier )
        throws PersistenceDirException, RemoteException {
        getRemoteObject().makeJavaWorkerIdle( jobAndTaskIdentifier );
    }

    /**
     * @return {@inheritDoc}
     */
    @Override
    public String getWorkerDir() throws RemoteException {
        return getRemoteObject().getWorkerDir();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyFunctionEvaluationComplete() throws RemoteException {
        getRemoteObject().notifyFunctionEvaluationComplete();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelRunningTask( TaskAttemptIdentifier taskAttemptIdentifier ) throws RemoteException {
        getRemoteObject().cancelRunningTask( taskAttemptIdentifier );
    }

    /**
     * @param jobAndTaskIdentifier The {@link JobAndTaskIdentifier} for the job containing the task and the task.
     * @param taskID               The id of the task to run.
     * @param attemptNumber        The attempt number for this task.
     */
    @Override
    public void executeTask( final JobAndTaskIdentifier jobAndTaskIdentifier,
                             final int taskID,
                             final boolean cacheExecute,
                             final int attemptNumber,
                             final UserIdentity userIdentity,
                             final CredentialProviderLocal credProvider,
                             final String taskPatchedWorkerDir ) throws RemoteException, TaskExecutionException {
        // All arguments pass through unchanged. The remote worker may refuse with a
        // TaskExecutionException, such as WorkerNotReadyException when it has not yet started
        // processing tasks.
        getRemoteObject().executeTask( jobAndTaskIdentifier, taskID, cacheExecute, attemptNumber, userIdentity,
                                       credProvider, taskPatchedWorkerDir );
    }

    /**
     * Obtain the current job and task that is assigned worker.
     *
     * @return {@link JobAndTaskIdentifier} The identifier for the job and task that this worker
     *         is currently processing. It will be <code>null</code> if no task is assigned to this
     *         worker.
     */
    @Override
    public JobAndTaskIdentifier getCurrentJobAndTask() throws RemoteException {
        // Null means no task is assigned, so callers must check before use.
        return getRemoteObject().getCurrentJobAndTask();
    }

    /**
     * Obtain the last job and task that was assigned worker.
     *
     * @return {@link JobAndTaskIdentifier} The identifier for the job and task that this worker
     *         has processed.
     */
    @Override
    public JobAndTaskIdentifier getLastJobAndTask() throws RemoteException {
        return getRemoteObject().getLastJobAndTask();
    }

    @Override
    public JobManager getJobManager() throws RemoteException {
        return getRemoteObject().getJobManager();
    }

    @Override
    public void setJobManagerConnectionInfo( String serviceName, String serviceHost, int port )
        throws RemoteException, MJSException {
        getRemoteObject().setJobManagerConnectionInfo( serviceName, serviceHost, port );
    }

    @Override
    public void registerWithJobManager() throws RemoteException {
        getRemoteObject().registerWithJobManager();
    }

    @Override
    public void getLogs( OutputStream localOutputStream, ExporterFactory exporterFactory ) throws IOException {
        // The local stream is wrapped in an exported remote stream, and only its proxy is sent, so
        // the remote worker writes the logs back into localOutputStream.
        RemoteOutputStreamImpl remoteOutputStream = new RemoteOutputStreamImpl(
            localOutputStream, exporterFactory.createExporter() );
        getRemoteObject().getLogs( remoteOutputStream.getProxy() );
    }

    /**
     * Notify the Worker implementation that the task running on the worker has failed.
     *
     * @param jobAndTaskIdentifier The job and task on which a failure has occurred.
     * @param reason               A human readable String containing information on the failure.
     * @throws RemoteException Thrown if a failure occurs during the remote invocation.
     */
    @Override
    public void notifyTaskErrored( final JobAndTaskIdentifier jobAndTaskIdentifier,
                                   final String reason ) throws RemoteException {
        getRemoteObject().notifyTaskErrored( jobAndTaskIdentifier, reason );
    }

    /**
     * @return {@inheritDoc}
     */
    @Override
    public boolean hasRunningMatlab() throws RemoteException {
        return getRemoteObject().hasRunningMatlab();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startMatlabRunning( String jvmArgs ) throws MatlabFailedToStartException, RemoteException {
        getRemoteObject().startMatlabRunning( jvmArgs );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParallelPortInfo( JobAndTaskIdentifier jobAndTaskIdentifier, String parallelPortInfo )
        throws RemoteException {
        getRemoteObject().setParallelPortInfo( jobAndTaskIdentifier, parallelPortInfo );
    }

    /**
     * @return {@inheritDoc}
     */
    @Override
    public String getParallelPortInfo() throws RemoteException {
        return getRemoteObject().getParallelPortInfo();
    }

    /**
     * @return {@inheritDoc}
     */
    @Override
    public String
    waitforParallelPortInfo( JobAndTaskIdentifier jobAndTaskIdentifier, final long timeout, TimeUnit units )
        throws RemoteException {
        // The timeout is applied by the remote worker, so this call blocks for up to that long
        // plus the remote call overhead.
        return getRemoteObject().waitforParallelPortInfo( jobAndTaskIdentifier, timeout, units );
    }

    /**
     * Gets the immutable static properties of the worker
     *
     * @return The worker properties.
     */
    @Override
    public WorkerProperties getWorkerProperties() {
        // Built afresh on each call. The WorkerProperties constructor copies the address array and
        // release set, so the result cannot change this proxy's state.
        return new WorkerProperties( getID(), getHostName(), getComputerMLType(),
                                     getName(), getAllHostAddresses(), fSupportedReleases );
    }

    /**
     * Get the remote worker.
     *
     * @return The remote worker.
     * @throws DistcompProxy.DeserializeProxyException Thrown if there is an error retrieving the remote server proxy.
     */
    private WorkerRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException {
        // Assumes the serialized proxy implements WorkerRemote; any other object fails here with
        // ClassCastException.
        return (WorkerRemote) getSerializedProxy();
    }
}
