package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.workunit.JobAccess;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * This interface contains the additions to JobAccess needed to support parallel
 * jobs.
 */

public interface ParallelJobAccess extends JobAccess
{
    /**
     * Returns generic parallel job setup data.
     * @param jobIDs array of job IDs
     * @return an array of ParallelJobSetupInfo parallel job data
     * @throws RemoteException
     * @throws MJSException
     */
    ParallelJobSetupInfo[] getParallelJobSetupInfo( Uuid[] jobIDs ) throws RemoteException, MJSException;

    /**
     * Set parallel-specific tags.
     * @param jobIDs array of job IDs
     * @param tag array of tags to go with the job IDs
     * @throws RemoteException
     * @throws MJSException
     */
    void setParallelTag( Uuid[] jobIDs, String[] tag ) throws RemoteException, MJSException;


    /**
     * Return array of booleans that indicates whether given tasks are leading for the given jobs.
     * @param jobIDs array of job IDs
     * @param taskIDs array of task IDs
     * @return array of booleans that tells whether nth task is leading for nth job
     * @throws RemoteException
     * @throws MJSException
     */
    boolean[] isLeadingTask( Uuid[] jobIDs, Uuid[] taskIDs ) throws RemoteException, MJSException;

}
