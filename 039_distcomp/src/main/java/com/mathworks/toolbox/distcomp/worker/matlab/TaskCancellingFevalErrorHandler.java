package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.cwo.FevalErrorHandler;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Handles errors from the remote Feval by notifying the local Worker that
 * the given Task has errored.
 */
public class TaskCancellingFevalErrorHandler implements FevalErrorHandler, Serializable {
    private Worker fWorker;
    private JobAndTaskIdentifier fJobAndTaskIdentifier;

    /**
     * Construct an instance for the given Task.
     * @param worker the local Worker
     * @param jobAndTaskIdentifier the identifier of the feval task to handle errors from.
     */
    public TaskCancellingFevalErrorHandler(Worker worker, JobAndTaskIdentifier jobAndTaskIdentifier) {
        fWorker = worker;
        fJobAndTaskIdentifier = jobAndTaskIdentifier;
    }

    /**
     * Called with the remote error message. It reports the task identified at construction as
     * errored to the local worker.
     */
    public void handleError(String message) {
        try {
            fWorker.notifyTaskErrored(fJobAndTaskIdentifier, message);
        } catch (RemoteException e) {
            // The RemoteException is logged and not rethrown, so the caller of handleError never
            // sees that the notification failed.
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to handle error due to a RemoteException: ", e);
        }
    }
}
