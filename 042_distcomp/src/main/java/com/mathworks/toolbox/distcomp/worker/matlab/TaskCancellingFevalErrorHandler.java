package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.cwo.FevalErrorHandler;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Implementation of the FevalErrorHandler that is able to cancel a task upon
 * error.
 */
public class TaskCancellingFevalErrorHandler implements FevalErrorHandler, Serializable {
    /** The worker for the task that will run this handler. */
    private Worker         fWorker;

    /** The task this handler will run against. */
    private JobAndTaskIdentifier fJobAndTaskIdentifier;

    public TaskCancellingFevalErrorHandler(Worker worker, JobAndTaskIdentifier jobAndTaskIdentifier) {
        fWorker = worker;
        fJobAndTaskIdentifier = jobAndTaskIdentifier;
    }

    /**
     * A RemoteException is only logged, never rethrown. The caller cannot tell whether the worker
     * received the error.
     */
    public void handleError(String errorMessage) {
        try {
            fWorker.notifyTaskErrored(fJobAndTaskIdentifier, errorMessage);
        } catch (RemoteException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to handle error due to a RemoteException: ", ex);
        }
    }
}
