package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.cwo.FevalErrorHandler;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Handles an feval error by notifying the worker that the task that is
 * running has errored.
 */
public class TaskCancellingFevalErrorHandler implements FevalErrorHandler, Serializable {
    /** Serialization version ID */
    private static final long serialVersionUID = 3994766053501379822L;
    
    /**
     * Non-transient fields. Serializing this handler requires both values to be serializable,
     * otherwise NotSerializableException is thrown.
     */
    private Worker fWorker;
    private JobAndTaskIdentifier fJobAndTaskIdentifier;
    
    /**
     * Constructor.
     *
     * @param worker - the handle to the worker that is notified when the feval errors.
     * @param jobAndTaskIdentifier - the Job and Task ID which uniquely identifies the task that errored.
     */
    public TaskCancellingFevalErrorHandler(Worker worker,  JobAndTaskIdentifier jobAndTaskIdentifier) {
        fWorker = worker;
        fJobAndTaskIdentifier= jobAndTaskIdentifier;
    }
    
    /**
     * Handle a feval error by notifying the worker that the task currently running in the CWO errored.
     * A RemoteException from the worker is logged.
     *
     * @param errorMessage - the error message generated as a result of the exception that occurred in the CWO.
     */
    @Override
    public void handleError(String errorMessage) {
        try {
            // A RemoteException is logged, not rethrown, so the caller cannot tell whether the
            // worker was notified. Other exceptions propagate.
            fWorker.notifyTaskErrored(fJobAndTaskIdentifier, errorMessage);
        } catch (RemoteException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to handle error due to a RemoteException: ", ex);
        }
    }
}
