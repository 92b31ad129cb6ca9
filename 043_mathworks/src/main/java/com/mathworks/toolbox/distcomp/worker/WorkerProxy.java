package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.service.DistcompServiceProxy;
import com.mathworks.toolbox.distcomp.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.workunit.TaskAttemptIdentifier;

import java.io.IOException;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

public class WorkerProxy extends DistcompServiceProxy implements WorkerLocal {

    /**
     * Fixing the serialization version keeps already-serialized proxies readable after
     * recompiling; changing it makes their deserialization fail.
     */
    private static final long serialVersionUID = 1;

    /**
     * Set once in the constructor and held in the proxy itself, so reading it needs no call to the
     * worker.
     */
    private String fComputerMLType;

    public WorkerProxy(Worker remote,
                       Uuid leaseID,
                       String[] callerPrincipals,
                       String callerAddr,
                       String hostName,
                       CryptoModule.Encryptor encryptor,
                       String computerMLType) throws IOException {
        // The superclass keeps the remote reference and the caller details; getSerializedProxy
        // later gives the remote object back from there.
        super(remote, leaseID, callerPrincipals, callerAddr, hostName, encryptor);
        fComputerMLType = computerMLType;
    }

    /**
     * Return the computer type for MATLAB.
     * 
     * @return the ML computer type
     */
    public String getComputerMLType() throws RemoteException {
        // No remote call is made here, but the RemoteException in the signature keeps it in line
        // with the other worker methods.
        return fComputerMLType;
    }

    // Worker specific methods

    /**
     * Returns true if ok to submit the result
     */
    public boolean okayToSubmitResult() throws RemoteException {
        // The worker decides whether a result may be submitted; the proxy adds no local check.
        return getRemoteObject().okayToSubmitResult();
    }

    public String getFileDependencyDir() throws RemoteException {
        return getRemoteObject().getFileDependencyDir();
    }

    public void makeJavaWorkerIdle(JobAndTaskIdentifier jobIdentifier) throws PersistenceDirException,
                                                                       RemoteException {
        // PersistenceDirException is declared in addition to RemoteException, so the remote side's
        // persistence-directory failure reaches the caller.
        getRemoteObject().makeJavaWorkerIdle(jobIdentifier);
    }

    public String getWorkerDir() throws RemoteException {
        return getRemoteObject().getWorkerDir();
    }

    public void notifyFunctionEvaluationComplete() throws RemoteException {
        getRemoteObject().notifyFunctionEvaluationComplete();
    }

    public void cancelRunningTask(TaskAttemptIdentifier taskIdentifier) throws RemoteException {
        getRemoteObject().cancelRunningTask(taskIdentifier);
    }

    public void executeTask(JobAndTaskIdentifier jobIdentifier,
                            int taskResumeCount,
                            boolean executionComplete,
                            int nextExecutionCycleID) throws RemoteException {
        getRemoteObject().executeTask(jobIdentifier, taskResumeCount, executionComplete, nextExecutionCycleID);
    }

    public JobAndTaskIdentifier getCurrentJobAndTask() throws RemoteException {
        return getRemoteObject().getCurrentJobAndTask();
    }

    public JobAndTaskIdentifier getLastJobAndTask() throws RemoteException {
        return getRemoteObject().getLastJobAndTask();
    }

    public JobManager getJobManager() throws RemoteException {
        return getRemoteObject().getJobManager();
    }

    public void restartWorkerOnError(JobAndTaskIdentifier jIdentifier) throws RemoteException {
        getRemoteObject().restartWorkerOnError(jIdentifier);
    }

    /**
     * Each forwarding method goes through here. If the object from getSerializedProxy is not a
     * WorkerRemote, the cast throws ClassCastException.
     */
    private final WorkerRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException {
        return (WorkerRemote) getSerializedProxy();

    }
}
