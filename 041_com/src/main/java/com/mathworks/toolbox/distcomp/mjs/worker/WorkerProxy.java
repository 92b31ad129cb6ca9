/*
 * Forwards worker operations to a remote worker object obtained from the serialized proxy held by
 * the superclass. Most methods record the operation name as an outgoing network call in the job
 * manager metrics and then delegate to that object. A few answer locally: okayToSubmitResult,
 * notifyFunctionEvaluationComplete, the two deprecated task methods that throw, and
 * getWorkerProperties, which builds its result from cached fields. The proxy also carries a copied
 * set of supported releases and an encryptor that is not serialized and so must be set again after
 * deserialization.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PortSelectionInformation;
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

public class WorkerProxy extends DistcompServiceProxy implements WorkerLocal {
    
    /**
     * Fixed serialization version for the proxy itself; the transient encryptor is excluded from
     * its serialized form.
     */
    private static final long serialVersionUID = 1L;
    
    /** The set of releases supported by this worker */
    private Set<String> fSupportedReleases;
    
    /** Local encryptor, not serialized with the proxy */
    private transient CryptoModule.Encryptor fEncryptor;

    /**
     * Passes identity and addressing data to the superclass and keeps its own copy of the
     * supported releases.
     */
    public WorkerProxy( WorkerRemote serializedProxy, 
                        Uuid uuid, 
                        String[] allHostAddresses,
                        String hostName, 
                        String computerMLType, 
                        String defaultName, 
                        int managementPort, 
                        String workerTag,
                        Set<String> supportedReleases ) throws IOException {
        super( serializedProxy, uuid, allHostAddresses, hostName, computerMLType, defaultName, managementPort, workerTag );
        // Copies into a new HashSet, so later changes to the caller's set do not reach the proxy
        // and duplicates collapse; a null set throws NullPointerException here.
        fSupportedReleases = new HashSet<String>( supportedReleases );
    }

    @Override
    public int getLogLevel() throws RemoteException, MJSException {
        // The metric is recorded before the remote call, so calls that then fail with an exception
        // are counted too.
        JobManagerMetrics.recordOutgoingNetworkCall("getLogLevel");
        return getRemoteObject().getLogLevel();
    }

    @Override
    public void setLogLevel(int logLevel) throws RemoteException, MJSException {
        JobManagerMetrics.recordOutgoingNetworkCall("setLogLevel");
        getRemoteObject().setLogLevel( logLevel );
    }
    
    public void setLogSpec(String logSpec) throws RemoteException {
        JobManagerMetrics.recordOutgoingNetworkCall("setLogSpec");
        getRemoteObject().setLogSpec(logSpec);
    }

    // Forwarded methods

    @Override
    public boolean okayToSubmitResult() throws RemoteException {
        // Answered locally with no network call and no metric, so callers always get true whatever
        // the remote worker's state.
        return true;
    }

    @Override
    public String getFileDependencyDir() throws RemoteException {
        JobManagerMetrics.recordOutgoingNetworkCall("getFileDependencyDir");
        return getRemoteObject().getFileDependencyDir();
    }

    @Override
    public void setAwaitingShutdown( boolean awaitingShutdown ) throws RemoteException {
        JobManagerMetrics.recordOutgoingNetworkCall("setAwaitingShutdown");
        getRemoteObject().setAwaitingShutdown( awaitingShutdown );
    }

    @Override
    public boolean isReadyToShutdown() throws RemoteException {
        JobManagerMetrics.recordOutgoingNetworkCall("isReadyToShutdown");
        return getRemoteObject().isReadyToShutdown();
    }

    @Override
    public void submitResult( MatlabTaskResult taskResult ) throws RemoteException {
        JobManagerMetrics.recordOutgoingNetworkCall("submitResult");
        getRemoteObject().submitResult( taskResult );
    }

    @Override
    public void makeJavaWorkerIdle( JobAndTaskIdentifier currentTaskID,
                                    boolean errored ) throws PersistenceDirException, RemoteException {
        JobManagerMetrics.recordOutgoingNetworkCall("makeJavaWorkerIdle");
        getRemoteObject().makeJavaWorkerIdle( currentTaskID, errored );
    }

    @Override
    public void makeJavaWorkerIdle( JobAndTaskIdentifier currentTaskID ) throws PersistenceDirException,
                                                                                RemoteException {
        // Shares its metric name with the two-argument overload, so the counts do not tell them
        // apart.
        JobManagerMetrics.recordOutgoingNetworkCall("makeJavaWorkerIdle");
        getRemoteObject().makeJavaWorkerIdle( currentTaskID );
    }

    @Override
    public String getWorkerDir() throws RemoteException {
        JobManagerMetrics.recordOutgoingNetworkCall("getWorkerDir");
        return getRemoteObject().getWorkerDir();
    }

    /**
     * Does nothing and makes no remote call, so this notification never reaches the worker through
     * this proxy.
     */
    @Override
    public void notifyFunctionEvaluationComplete() throws RemoteException {
        // No-op
    }

    /** @deprecated To be Removed */
    @Override    
    @Deprecated
    public void cancelRunningTask(TaskAttemptIdentifier taskAttemptID) throws RemoteException {
        // Fails immediately on the caller's side; nothing is sent to the remote worker and no
        // metric is recorded.
        throw new UnsupportedOperationException("Deprecated");
    }

    /** @deprecated To Be Removed */
    @Override    
    @Deprecated
    public void executeTask(final JobAndTaskIdentifier taskID,
                            final int logLevel,
                            final boolean parallel,
                            final int taskTimeout,
                            final UserIdentity userIdentity,
                            final CredentialProviderLocal privCredentialProvider,
                            final String taskEnvironmentKey,
                            final PortSelectionInformation portSelectionInfo ) throws RemoteException, TaskExecutionException {
        // Rejected locally with UnsupportedOperationException like cancelRunningTask, so the
        // remote executeTask is never reached through this proxy.
        throw new UnsupportedOperationException("Deprecated");
    }

    /** 
     * @return the JobAndTaskIdentifier for the job and task that is running on 
     * this worker at the time of the call. 
     */
    @Override
    public JobAndTaskIdentifier getCurrentJobAndTask() throws RemoteException {
        JobManagerMetrics.recordOutgoingNetworkCall("getCurrentJobAndTask");
        return getRemoteObject().getCurrentJobAndTask();
    }

    /** 
     * @return the JobAndTaskIdentifier for the job and task that was most 
     * recently on this worker.
     */
    @Override
    public JobAndTaskIdentifier getLastJobAndTask() throws RemoteException {
        JobManagerMetrics.recordOutgoingNetworkCall("getLastJobAndTask");
        return getRemoteObject().getLastJobAndTask();
    }

    @Override
    public JobManager getJobManager() throws RemoteException {
        JobManagerMetrics.recordOutgoingNetworkCall("getJobManager");
        return getRemoteObject().getJobManager();
    }
    
    @Override
    public void setJobManagerConnectionInfo(String jobManagerName,
            String jobManagerHostName,
            int jobManagerStartTime) throws RemoteException, MJSException {
        // Connection details are forwarded unchanged, and any MJSException from the worker passes
        // straight back to the caller.
        JobManagerMetrics.recordOutgoingNetworkCall("setJobManagerConnectionInfo");
        getRemoteObject().setJobManagerConnectionInfo(jobManagerName, 
                jobManagerHostName, jobManagerStartTime);
    }

    @Override
    public void registerWithJobManager() throws RemoteException {
        JobManagerMetrics.recordOutgoingNetworkCall("registerWithJobManager");
        getRemoteObject().registerWithJobManager();
    }

    @Override
    public void getLogs(OutputStream os, ExporterFactory exporterFactory) throws IOException {
        // Exports a remote wrapper around the caller's stream using the given factory's exporter,
        // then hands the wrapper's proxy to the worker so log bytes are written back into os
        // across the network.
        RemoteOutputStreamImpl remoteOS =
                new RemoteOutputStreamImpl(os, exporterFactory.createExporter());
        // Recorded after the export, so a failure while creating the exported stream skips the
        // metric.
        JobManagerMetrics.recordOutgoingNetworkCall("getLogs");
        getRemoteObject().getLogs(remoteOS.getProxy());
    }


    @Override
    public void notifyTaskErrored(String errorMessage) throws RemoteException {
        JobManagerMetrics.recordOutgoingNetworkCall("notifyTaskErrored");
        getRemoteObject().notifyTaskErrored(errorMessage);
    }

    /** @deprecated To Be Removed */
    @Override
    @Deprecated
    public void notifyTaskErrored(JobAndTaskIdentifier taskID, String string) throws RemoteException {
        // Both notifyTaskErrored overloads record under the same metric name, so the counts do not
        // separate them.
        JobManagerMetrics.recordOutgoingNetworkCall("notifyTaskErrored");
        getRemoteObject().notifyTaskErrored(taskID, string);        
    }

    /** 
     * Set the parallel port information for the MatlabPort being used for this task. 
     * @param portinfo the port information
     * */
    @Override
    public void setParallelPortInfo(JobAndTaskIdentifier currentJobAndTask, String portinfo) throws RemoteException {
        JobManagerMetrics.recordOutgoingNetworkCall("setParallelPortInfo");
        getRemoteObject().setParallelPortInfo(currentJobAndTask, portinfo);
    }

    /** 
     * Get The parallel port info for the MatlabPort being used for this task.
     * @return the port information
     * */ 
    @Override
    public String getParallelPortInfo() throws RemoteException{
        JobManagerMetrics.recordOutgoingNetworkCall("getParallelPortInfo");
        return getRemoteObject().getParallelPortInfo();
    }

    /** Wait for the parallel port info for the MatlabPort being used for this task.
     * @return the port information */
    @Override
    public String waitforParallelPortInfo(JobAndTaskIdentifier currentJobAndTask, long timeout, TimeUnit unit) throws RemoteException{
        JobManagerMetrics.recordOutgoingNetworkCall("waitforParallelPortInfo");
        // Timeout and unit are passed through unchanged; the call is synchronous, so this thread
        // blocks until the remote side returns.
        return getRemoteObject().waitforParallelPortInfo(currentJobAndTask, timeout, unit);
    }

    /** @return A read-only representation of this workers basic information */
    @Override
    public WorkerProperties getWorkerProperties() {
        // Built from the superclass's cached identity fields and the supported release set, with
        // no network call or metric, unlike WorkerRemote.getWorkerProperties, which declares
        // RemoteException.
        return new WorkerProperties(getID(), getHostName(), getComputerMLType(), getName(), getAllHostAddresses(), fSupportedReleases);
    }

    /**
     * @return The local encryptor held by this proxy
     */
    public CryptoModule.Encryptor getEncryptor() {
        // Null after deserialization, since the field is transient, until setEncryptor is called
        // on that copy.
        return fEncryptor;
    }

    /**
     * @param encryptor The local encryptor to be held by this proxy
     */
    public void setEncryptor(CryptoModule.Encryptor encryptor) {
        // Only this proxy instance holds the value; serializing the proxy drops it.
        fEncryptor = encryptor;
    }
    
    /**
     * Every forwarded call goes through here. The cast assumes the superclass holds a
     * WorkerRemote, and a DeserializeProxyException from unpacking that proxy propagates out of
     * the forwarding method.
     */
    private WorkerRemote getRemoteObject() 
            throws DistcompProxy.DeserializeProxyException {
        return (WorkerRemote) getSerializedProxy();
    }

    @Override
    public String toString() {
        // Shows only name and host, so two workers with the same name on one host print alike.
        return "Worker [name=" + getName() + ", host=" + getHostName() + "]";
    }

}
