package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.distcompobjects.Distcomp;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.workunit.WorkerTaskInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interface for a JobManager to accept Distcomp registrations from Worker objects
 */
public interface WorkerRegistration extends Distcomp, Remote {

    // Register a worker with the Jobmanager
    double registerAsIdle(Worker aRegisteringWorker) throws RemoteException;

    /**
     * Counterpart of registerAsIdle for a worker that already holds a task, which is identified by
     * its task info instead of a Worker reference.
     */
    double registerAsBusy(WorkerTaskInfo aTaskInfo) throws RemoteException;
}
