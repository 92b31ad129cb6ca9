/*
 * Client-side wrapper for task operations, forwarding every call unchanged to the task-access
 * local object given at construction. Calls that fetch large data (command window output, input,
 * function, output), read failed attempts, change settings or submit results pass the stored
 * authorisation context. The remaining reads, including the log text, and log appends pass only
 * the task IDs. Naming, timeouts, state and destruction are inherited from the work-unit
 * superclass.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.TaskInfo;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public final class ClientTaskAccess extends ClientWorkUnitAccess {

    /**
     * Typed as task access so task methods are reachable; the superclass keeps the same object
     * under the work-unit type.
     */
    private final TaskAccessLocal fTaskAccess;

    /**
     * Own copy of the context because the superclass field is private.
     */
    private final AuthorisationContext fAuthorisationContext;

    /**
     * Package-private; this class and the superclass get the same two objects.
     */
    ClientTaskAccess(TaskAccessLocal local, AuthorisationContext authorisationContext) {
        super(local, authorisationContext);
        fTaskAccess = local;
        fAuthorisationContext = authorisationContext;
    }

    public String[][] getAutoAttachedFileList(Uuid[] taskID) throws RemoteException, MJSException {
        return fTaskAccess.getAutoAttachedFileList(taskID);
    }

    /**
     * Large-data reads here carry the context, unlike getLogOutput, which returns plain strings
     * without it.
     */
    public LargeData[] getCommandWindowOutput(Uuid[] taskID) throws RemoteException, MJSException {
        return fTaskAccess.getCommandWindowOutput(fAuthorisationContext, taskID);
    }


    public LargeData[] getInputData(Uuid[] taskID) throws RemoteException, MJSException {
        return fTaskAccess.getInputData(fAuthorisationContext, taskID);
    }


    public String[] getLogOutput(Uuid[] taskID) throws RemoteException, MJSException {
        return fTaskAccess.getLogOutput(taskID);
    }

    public LargeData[] getMLFunction(Uuid[] taskID) throws RemoteException, MJSException {
        return fTaskAccess.getMLFunction(fAuthorisationContext, taskID);
    }

    public LargeData[] getOutputData(Uuid[] taskID) throws RemoteException, MJSException {
        return fTaskAccess.getOutputData(fAuthorisationContext, taskID);
    }



    /**
     * Every setter in this class passes the context first and the arrays unchanged.
     */
    public void setAutoAttachedFileList(Uuid[] taskID, String[][] autoAttachFileList) throws RemoteException, MJSException {
        fTaskAccess.setAutoAttachedFileList(fAuthorisationContext, taskID, autoAttachFileList);
    }

    public void setCaptureCommandWindowOutput(Uuid[] taskID,
            boolean[] captureCommandWindowOutput) throws RemoteException, MJSException {
        fTaskAccess.setCaptureCommandWindowOutput(fAuthorisationContext, taskID, captureCommandWindowOutput);
    }

    public void setInputData(Uuid[] taskID, LargeData[] inputData) throws RemoteException, MJSException {
        fTaskAccess.setInputData(fAuthorisationContext, taskID, inputData);
    }

    public void setLogLevel(Uuid[] taskID, int[] logLevel) throws RemoteException, MJSException {
        fTaskAccess.setLogLevel(fAuthorisationContext, taskID, logLevel);
    }

    public void setMLFunctionName(Uuid[] taskID, String[] mlFunction) throws RemoteException, MJSException {
        fTaskAccess.setMLFunctionName(fAuthorisationContext, taskID, mlFunction);
    }

    public void setMLFunction(Uuid[] taskID, LargeData[] mlFunction) throws RemoteException, MJSException {
        fTaskAccess.setMLFunction(fAuthorisationContext, taskID, mlFunction);
    }

    public void setMaximumNumberOfRetries(Uuid[] taskID, int[] maxRetries) throws RemoteException, MJSException {
        fTaskAccess.setMaximumNumberOfRetries(fAuthorisationContext, taskID, maxRetries);
    }


    public void setNumOutArgs(Uuid[] taskID, int[] numOutArgs) throws RemoteException, MJSException {
        fTaskAccess.setNumOutArgs(fAuthorisationContext, taskID, numOutArgs);
    }

    /**
     * Forwards the task IDs, result data, error structure bytes, error message, error identifier
     * and large error data in that order, with no check that the six arrays have matching lengths.
     */
    public void submitResult(Uuid[] taskID,
            LargeData[] resultData, byte[][] errorStructure, String[] errorMessage, String[] errorIdentifier, LargeData[] largeErrorData)
            throws RemoteException, MJSException {
        fTaskAccess.submitResult(fAuthorisationContext, taskID, resultData, errorStructure, errorMessage, errorIdentifier, largeErrorData);
    }

    /**
     * Returns a two-level array of TaskInfo and is the only non-large-data read here that passes
     * the context.
     */
    public TaskInfo[][] getFailedAttemptInformation(Uuid[] taskID)
            throws RemoteException, MJSException {
        return fTaskAccess.getFailedAttemptInformation(fAuthorisationContext, taskID);
    }

    /**
     * Reads back what setCaptureCommandWindowOutput stores, without the context.
     */
    public boolean[] getCaptureCommandWindowOutput(Uuid[] taskID) throws RemoteException, MJSException {
        return fTaskAccess.getCaptureCommandWindowOutput(taskID);
    }

    public int[] getNumOutArgs(Uuid[] taskID) throws RemoteException, MJSException {
        return fTaskAccess.getNumOutArgs(taskID);
    }

    /**
     * Error structures come back as raw byte arrays, the same type submitResult accepts.
     */
    public byte[][] getErrorStruct(Uuid[] taskID) throws RemoteException, MJSException {
        return fTaskAccess.getErrorStruct(taskID);
    }

    public String[] getErrorMessage(Uuid[] taskID) throws RemoteException, MJSException {
        return fTaskAccess.getErrorMessage(taskID);
    }

    public String[] getErrorIdentifier(Uuid[] taskID) throws RemoteException, MJSException {
        return fTaskAccess.getErrorIdentifier(taskID);
    }

    public Worker[] getWorker(Uuid[] taskID) throws RemoteException, MJSException {
        return fTaskAccess.getWorker(taskID);
    }

    public WorkerProperties[] getWorkerProperties(Uuid[] taskID) throws RemoteException, MJSException {
        return fTaskAccess.getWorkerProperties(taskID);
    }

    /**
     * Returns a flat Uuid array from the callee for the given task IDs.
     */
    public Uuid[] getJob(Uuid[] taskIDs) throws RemoteException, MJSException {
        return fTaskAccess.getJob(taskIDs);
    }


    /**
     * Plain read without the context, though setLogLevel passes one.
     */
    public int[] getLogLevel(Uuid[] taskID) throws RemoteException, MJSException {
        return fTaskAccess.getLogLevel(taskID);
    }

    public String[] getMLFunctionName(Uuid[] taskID) throws RemoteException, MJSException {
        return fTaskAccess.getMLFunctionName(taskID);
    }

    public int[] getMaximumNumberOfRetries(Uuid[] taskID) throws RemoteException, MJSException {
        return fTaskAccess.getMaximumNumberOfRetries(taskID);
    }

    /**
     * Read-only here; this wrapper has no setter for attempted retries.
     */
    public int[] getAttemptedNumberOfRetries(Uuid[] taskID) throws RemoteException, MJSException {
        return fTaskAccess.getAttemptedNumberOfRetries(taskID);
    }

    /**
     * Appends log text without passing the authorisation context, unlike every setter above.
     */
    public void addToLogOutput(Uuid[] taskID, String[] newOutput) throws RemoteException, MJSException {
        fTaskAccess.addToLogOutput(taskID, newOutput);
    }
}
