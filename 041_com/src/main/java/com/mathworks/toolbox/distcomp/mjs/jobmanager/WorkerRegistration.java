package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.Distcomp;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkerTaskInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interface to the job manager 'worker registration' functionality.
 */
public interface WorkerRegistration extends Distcomp, Remote {
    /**
     * Registers a non-executing worker as being ready to execute new tasks.
     * @return automsg verbosity level (smaller int is more verbose)
     */
    public long registerAsIdle(final WorkerTaskInfo worker)
        throws RegistrationAuthority.RegistrationFailedException, RemoteException;
    
    /**
     * Registers an executing worker as being ready to execute new tasks.
     * @return automsg verbosity level
     * @see RegistrationAuthority#registerAsBusy(WorkerTaskInfo)
     */
    public long registerAsBusy(final WorkerTaskInfo worker)
        throws RegistrationAuthority.RegistrationFailedException, RemoteException;
}
