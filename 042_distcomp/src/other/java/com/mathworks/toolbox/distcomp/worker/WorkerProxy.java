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

/**
 * This is the remote proxy for the worker service
 * 
 */

public class WorkerProxy extends DistcompServiceProxy implements WorkerLocal {
    /**
     * Fixed serialized-form version; a proxy serialized under one value fails to deserialize into
     * a class that declares a different one.
     */
    private static final long serialVersionUID = 1L;
    
    // The MATLAB type of the worker.
    private String fComputerMLType;

    /**
     * computerMType is stored as given without a null check. Every other argument goes unchanged
     * to the superclass, which holds the remote reference used by getRemoteObject.
     */
    public WorkerProxy(Worker serializedObject, Uuid serviceID,
            String[] hostAddresses, String hostname, String name,
            String version, int serviceVersion, String computerMType) throws IOException {

        super(serializedObject, serviceID, hostAddresses, hostname, name, version, serviceVersion);
        fComputerMLType = computerMType;
    }

    /**
     * Answers from the field set in the constructor and makes no remote call, so this override
     * never throws RemoteException even though the interface method declares it.
     */
    @Override
    public String getComputerMLType() {
        return fComputerMLType;
    }
    
    @Override
    public int getLogLevel()throws RemoteException {
    	// Forwards to the remote worker, so the level returned is the remote side's current value,
    	// not a cached copy.
    	return getRemoteObject().getLogLevel();
    }
    /**
     * To set the logLevel for JVM-worker
     * @param logLevel
     * 
     * @throws RemoteException
     * @throws MJSException
     */
    @Override
	public void setLogLevel(int logLevel) throws RemoteException, MJSException {
		// The new level is applied on the remote side, and failures there come back as
		// RemoteException or MJSException.
		getRemoteObject().setLogLevel(logLevel);		
	}
    
    @Override
    public boolean okayToSubmitResult() throws RemoteException {
        return this.getRemoteObject().okayToSubmitResult();
    }
    
    @Override
    public String getFileDependencyDir() throws RemoteException {
        return this.getRemoteObject().getFileDependencyDir();
    }
    
    @Override
    public void makeJavaWorkerIdle(JobAndTaskIdentifier jobAndTask) throws PersistenceDirException, RemoteException {
        this.getRemoteObject().makeJavaWorkerIdle(jobAndTask);
    }

    @Override
    public String getWorkerDir() throws RemoteException {
    	return this.getRemoteObject().getWorkerDir();
    }
    
    @Override
    public void notifyFunctionEvaluationComplete() throws RemoteException {
        this.getRemoteObject().notifyFunctionEvaluationComplete();
    }

    @Override
    public void cancelRunningTask(TaskAttemptIdentifier jobAndTaskId)
            throws RemoteException {
        this.getRemoteObject().cancelRunningTask(jobAndTaskId);
    }

    @Override
    public void executeTask(JobAndTaskIdentifier jobAndTaskId, int maxNumAttempts, boolean isRestarted, int numSkips, UserIdentity userIdentity, CredentialProviderLocal credentialProvider)
    		throws RemoteException, TaskExecutionException {
        this.getRemoteObject().executeTask(jobAndTaskId, maxNumAttempts, isRestarted, numSkips, userIdentity, credentialProvider);
    }

    @Override
    public JobAndTaskIdentifier getCurrentJobAndTask() throws RemoteException {
        return this.getRemoteObject().getCurrentJobAndTask();
    }

    @Override
    public JobAndTaskIdentifier getLastJobAndTask() throws RemoteException {
        return this.getRemoteObject().getLastJobAndTask();
    }
    
    @Override
    public JobManager getJobManager() throws RemoteException {
        return this.getRemoteObject().getJobManager();
    }

    @Override
    public void getLogs(OutputStream outputStream,
            ExporterFactory exporterFactory) throws IOException {
        // A new RemoteOutputStreamImpl is made for each call around the caller's local stream and
        // exported with an exporter from the factory. Only its proxy is sent on the next line, so
        // the remote worker writes log bytes back into outputStream on this side.
        final RemoteOutputStreamImpl remoteOutputStream = new RemoteOutputStreamImpl(outputStream, exporterFactory.createExporter());
        this.getRemoteObject().getLogs(remoteOutputStream.getProxy());
    }

    @Override
    public void notifyTaskErrored(JobAndTaskIdentifier jobAndTask,
            String errorMessage) throws RemoteException {
        this.getRemoteObject().notifyTaskErrored(jobAndTask, errorMessage);
    }

    @Override
    public boolean hasRunningMatlab() throws RemoteException {
        return this.getRemoteObject().hasRunningMatlab();
    }

    @Override
    public void startMatlabRunning() throws MatlabFailedToStartException, RemoteException {
        this.getRemoteObject().startMatlabRunning();
    }

    @Override
    public void setParallelPortInfo(JobAndTaskIdentifier jobAndTaskId, String portInfo) throws RemoteException {
        this.getRemoteObject().setParallelPortInfo(jobAndTaskId, portInfo);
    }

    @Override
    public String getParallelPortInfo() throws RemoteException {
        return this.getRemoteObject().getParallelPortInfo();
    }

    @Override
    public String waitforParallelPortInfo(JobAndTaskIdentifier jobAndTaskId, long timeout, TimeUnit unit) throws RemoteException {
        // The timeout and unit are passed through untouched, so the waiting happens on the remote
        // worker, and this call can block for about that long plus network time.
        return this.getRemoteObject().waitforParallelPortInfo(jobAndTaskId, timeout, unit);
    }

    @Override
    public WorkerProperties getWorkerProperties() {
        // The properties are built from this proxy's own getters and the stored MATLAB type. None
        // of them goes through getRemoteObject, which is why this override can drop the
        // RemoteException clause.
        return new WorkerProperties(getID(), getHostName(), getComputerMLType(), getName(), getAllHostAddresses());
    }

    /**
     * Convenience method to convert {@link #getSerializedProxy()} into the desired type. 
     * @return The proxy reference cast to the correct type
     * @throws DistcompProxy.DeserializeProxyException If the proxy cannot be retrieved
     */
    private final WorkerRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException {
        // The cast assumes the superclass holds a WorkerRemote. Any other type raises
        // ClassCastException here instead of a deserialize error.
        return (WorkerRemote) this.getSerializedProxy();
    }
}
