package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.Distcomp;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkerTaskInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * An interface which can be implemented by an RMI service in order to allow clients on remote
 * machines to register workers with the RMI service.
 */
public interface WorkerRegistration extends Distcomp, Remote
{
    /**
     * Registers the specified worker as an idle worker in a worker pool.
     *
     * @param worker the worker to register as idle
     * @return the result of the registration
     *
     * @throws RegistrationAuthority.RegistrationFailedException if there is an error while registering the worker as idle
     * @throws RemoteException if communication with the remote host causes a problem (see {@link RemoteException})
     */
    long registerAsIdle(Worker worker) throws RegistrationAuthority.RegistrationFailedException, RemoteException;

    /**
     * Registers the specified worker as busy with the specified task.
     *
     * @param taskInfo the worker and task details
     * @return the result of the registration
     * @throws RegistrationAuthority.RegistrationFailedException if there is an error while registering the worker as busy
     * @throws RemoteException if communication with the remote host causes a problem (see {@link RemoteException})
     */
    long registerAsBusy(WorkerTaskInfo taskInfo) throws RegistrationAuthority.RegistrationFailedException, RemoteException;
    
}
