package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.workunit.JobAccess;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Methods for the proxy to be able to get parallel-job information from the JobRunner
 */
public interface ParallelJobAccess extends JobAccess {
    /**
     * Get the tasks and other necessary information for a collection of jobs to be distributed for execution.
     * @param aCollectionOfJobIDs - job ID's
     * @return ParallelJobSetupInfo[] - array of jobs and setup information for a collections of jobs.
     * @throws RemoteException
     */
    ParallelJobSetupInfo[] getParallelJobSetupInfo(Uuid[] aCollectionOfJobIDs)
        throws RemoteException;
    
    /**
     * Set the parallel tag for a group of jobs
     * @param aCollectionOfJobIDs - Collections of jobs whose parallel tag needs to be set
     * @param aCollectionOfParallelTags - Corresponding list of parallel tags for the jobs
     * @throws RemoteException
     */
    void setParallelTag(Uuid[] aCollectionOfJobIDs, String[] aCollectionOfParallelTags)
        throws RemoteException;

    /**
     * Whether a given collection of tags are each the leading tasks of their respective jobs.
     * @param aCollectionOfJobs - collection of jobs to check for
     * @param aCollectionOfTaskIDs - respective collection of task-ID's
     * @return boolean[] - boolean for each job indicate whether the corresponding given task ID is the leading task for the job.
     * @throws RemoteException
     */
    boolean[] isLeadingTask(Uuid[] aCollectionOfJobs, Uuid[] aCollectionOfTaskIDs)
        throws RemoteException;
}
