/*
 * Gives a client task-level access by forwarding every task call to one TaskAccessLocal, while the
 * inherited work-unit calls reach the same object through ProxiedClientWorkUnitAccess. Each method
 * passes its array of task Uuids, and any value arrays, through unchanged and returns the result
 * as it comes back. The setters, submitResult, and the getters for input, output, function,
 * command window output and failed attempts also pass the stored authorisation context. The other
 * getters and addToLogOutput pass only the Uuids. No state is kept beyond the two references set
 * at construction.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskInfo;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Proxied task client access.
 */
public final class ProxiedClientTaskAccess extends ProxiedClientWorkUnitAccess implements ClientTaskAccess {
    
    /**
     * This is the same object the superclass receives as its WorkUnitAccessLocal, kept here under
     * its task type so task methods can be called without a cast.
     */
    private final TaskAccessLocal fTaskAccess;
    /**
     * This is kept again because the superclass field is private; both fields refer to the one
     * context given to the constructor, so calls from either class run under the same
     * authorisation.
     */
    private final AuthorisationContext fAuthorisationContext;
    
    /**
     * The constructor is package-private, so instances are made only within this package. Neither
     * argument is checked for null here, so a null taskAccess fails only on the first forwarded
     * call, with a NullPointerException.
     */
    ProxiedClientTaskAccess(final TaskAccessLocal taskAccess, final AuthorisationContext authorisationContext) {
        super(taskAccess, authorisationContext);
        fTaskAccess = taskAccess;
        fAuthorisationContext = authorisationContext;
    }
    
    // get...
    
    public String[][] getAutoAttachedFileList(final Uuid[] task) throws RemoteException, MJSException {
        // This getter reads without the authorisation context, although setAutoAttachedFileList
        // below passes it.
        return fTaskAccess.getAutoAttachedFileList(task);
    }
    
    public LargeData[] getCommandWindowOutput(final Uuid[] task) throws RemoteException, MJSException {
        // This getter, getInputData, getMLFunction and getOutputData pass the authorisation
        // context, so the TaskAccessLocal decides access to these large payloads under that
        // context.
        return fTaskAccess.getCommandWindowOutput(fAuthorisationContext, task);
    }
    
    public LargeData[] getInputData(final Uuid[] task) throws RemoteException, MJSException {
        return fTaskAccess.getInputData(fAuthorisationContext, task);
    }
    
    public String[] getLogOutput(final Uuid[] task) throws RemoteException, MJSException {
        return fTaskAccess.getLogOutput(task);
    }
    
    public LargeData[] getMLFunction(final Uuid[] task) throws RemoteException, MJSException {
        return fTaskAccess.getMLFunction(fAuthorisationContext, task);
    }
    
    public LargeData[] getOutputData(final Uuid[] task) throws RemoteException, MJSException {
        return fTaskAccess.getOutputData(fAuthorisationContext, task);
    }
    
    // set...
    
    public void setAutoAttachedFileList(final Uuid[] task, final String[][] autoAttachedFileList) throws RemoteException, MJSException {
        // Each setter forwards the Uuid array and the value array together; nothing here checks
        // that their lengths match.
        fTaskAccess.setAutoAttachedFileList(fAuthorisationContext, task, autoAttachedFileList);
    }
    
    public void setCaptureCommandWindowOutput(final Uuid[] task, final boolean[] captureCommandWindowOutput) throws RemoteException, MJSException {
        fTaskAccess.setCaptureCommandWindowOutput(fAuthorisationContext, task, captureCommandWindowOutput);
    }
    
    public void setInputData(final Uuid[] task, final LargeData[] inputData) throws RemoteException, MJSException {
        fTaskAccess.setInputData(fAuthorisationContext, task, inputData);
    }
    
    public void setLogLevel(final Uuid[] task, final int[] logLevel) throws RemoteException, MJSException {
        fTaskAccess.setLogLevel(fAuthorisationContext, task, logLevel);
    }
    
    public void setMLFunctionName(final Uuid[] task, final String[] functionName) throws RemoteException, MJSException {
        fTaskAccess.setMLFunctionName(fAuthorisationContext, task, functionName);
    }
    
    public void setMLFunction(final Uuid[] task, final LargeData[] function) throws RemoteException, MJSException {
        fTaskAccess.setMLFunction(fAuthorisationContext, task, function);
    }
    
    public void setMaximumNumberOfRetries( final Uuid[] task, final int[] maximumNumberOfRetries ) throws RemoteException, MJSException {
        fTaskAccess.setMaximumNumberOfRetries( fAuthorisationContext, task, maximumNumberOfRetries );
    }

    public void setNumOutArgs(final Uuid[] task, final int[] numOutArgs) throws RemoteException, MJSException {
        fTaskAccess.setNumOutArgs(fAuthorisationContext, task, numOutArgs);
    }
    
    /**
     * Outputs and error details are sent in one call rather than through separate setters, so the
     * TaskAccessLocal receives the whole result at once.
     */
    public void submitResult(final Uuid[] task, final LargeData[] outputData, final byte[][] outputBytes, 
                             final String[] errorMessage, final String[] errorIdentifier, final byte[][] errorStruct, 
                             final LargeData[] errorData) throws RemoteException, MJSException {
        fTaskAccess.submitResult(fAuthorisationContext, task, outputData, outputBytes, errorMessage, errorIdentifier, errorStruct, errorData);
    }

    /**
     * This is read under the authorisation context, like the data getters above, and returned as a
     * two-level TaskInfo array.
     */
    public TaskInfo[][] getFailedAttemptInformation( Uuid[] uuids ) throws RemoteException, MJSException {
        return fTaskAccess.getFailedAttemptInformation( fAuthorisationContext, uuids );
    }

    public boolean[] getCaptureCommandWindowOutput( final Uuid[] tasks ) throws RemoteException, MJSException {
        // This getter and those after it forward only the Uuids, with no authorisation context.
        return fTaskAccess.getCaptureCommandWindowOutput( tasks );
    }

    public int[] getNumOutArgs( final Uuid[] tasks ) throws RemoteException, MJSException {
        return fTaskAccess.getNumOutArgs( tasks );
    }

    public byte[][] getErrorStruct( final Uuid[] tasks ) throws RemoteException, MJSException {
        return fTaskAccess.getErrorStruct( tasks );
    }

    public String[] getErrorMessage( final Uuid[] tasks ) throws RemoteException, MJSException {
        return fTaskAccess.getErrorMessage( tasks );
    }

    public String[] getErrorIdentifier( final Uuid[] tasks ) throws RemoteException, MJSException {
        return fTaskAccess.getErrorIdentifier( tasks );
    }

    public byte[][] getWarnings( final Uuid[] tasks ) throws RemoteException, MJSException {
        return fTaskAccess.getWarnings( tasks );
    }

    public Worker[] getWorker( final Uuid[] tasks ) throws RemoteException, MJSException {
        return fTaskAccess.getWorker( tasks );
    }

    public WorkerProperties[] getWorkerProperties( final Uuid[] tasks ) throws RemoteException, MJSException {
        return fTaskAccess.getWorkerProperties( tasks );
    }

    public Uuid[] getJob( final Uuid[] tasks ) throws RemoteException, MJSException {
        return fTaskAccess.getJob( tasks );
    }

    public int[] getLogLevel( final Uuid[] tasks ) throws RemoteException, MJSException {
        return fTaskAccess.getLogLevel( tasks );
    }

    public String[] getMLFunctionName( final Uuid[] tasks ) throws RemoteException, MJSException {
        return fTaskAccess.getMLFunctionName( tasks );
    }

    public int[] getMaximumNumberOfRetries( final Uuid[] tasks ) throws RemoteException, MJSException {
        return fTaskAccess.getMaximumNumberOfRetries( tasks );
    }

    public int[] getAttemptedNumberOfRetries( final Uuid[] tasks ) throws RemoteException, MJSException {
        return fTaskAccess.getAttemptedNumberOfRetries( tasks );
    }

    public void addToLogOutput( final Uuid[] tasks, final String[] newLogOutput ) throws RemoteException, MJSException {
        // This is called without the authorisation context, unlike the setters above; the
        // TaskAccessLocal decides what happens to existing log output.
        fTaskAccess.addToLogOutput( tasks, newLogOutput );
    }
}
