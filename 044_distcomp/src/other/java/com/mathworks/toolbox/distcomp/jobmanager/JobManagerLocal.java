package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;
import com.mathworks.toolbox.distcomp.service.DistcompServiceLocal;
import com.mathworks.toolbox.distcomp.workunit.JobInfo;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * This interface contains the additional methods that the
 * local MATLAB clients use to invoke methods on the proxy object, in addition
 * to those they can call on the remote object.
 */
public interface JobManagerLocal extends JobManager, DistcompServiceLocal {

    /**
     * Creates a job object based on the caller's argument and returns its
     * Uuid.
     *
     * @param templateData
     *            The input info that determines the job type and can be used to
     *            build a job object.
     *
     * @return The Uuid of job created from the create request.
     */
    Uuid createJob(JobInfo templateData) throws AuthorisationFailedException,
    RemoteException, DataStoreException;

    /**
     * Creates a parallel job object based on the caller's argument and
     * returns its Uuid.
     *
     * @param templateData
     *            The input info that determines the job type and can be used to
     *            build a parallel job object.
     *
     * @return The Uuid of job created from the create request.
     */
    Uuid createParallelJob(JobInfo templateData)
        throws AuthorisationFailedException, RemoteException, DataStoreException;

    /**
     * Creates a MATLAB pool job object based on the caller's arguments and
     * returns its Uuid.
     *
     * @param jobInfo
     *            The input info that determines the job type and can be used to
     *            build a job object.
     * @param serializedPoolDefinition
     *            The serialized pool definition to use for the executing the
     *            job.
     * @param serializedSourceClientInfo
     *            The serialized information about the source client.
     *
     * @return The Uuid of job created from the create request.
     */
    Uuid createMatlabPoolJob(JobInfo jobInfo,
                             byte[] serializedPoolDefinition, byte[] serializedSourceClientInfo)
        throws AuthorisationFailedException, RemoteException, DataStoreException;
}
