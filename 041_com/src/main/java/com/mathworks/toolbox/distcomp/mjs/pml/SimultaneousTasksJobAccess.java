package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccess;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * An interface providing access to simultaneous tasks jobs.
 */
public interface SimultaneousTasksJobAccess extends JobAccess {

    /**
     * Obtain a ParallelJobSetupInfo instance for the jobs specified.
     * @param jobs The job IDs of the jobs to operate on. Not null.
     * @return ParallelJobSetupInfo instances.
     */
    ParallelJobSetupInfo[] getParallelJobSetupInfo(final Uuid[] jobs)
                                 throws RemoteException, MJSException;


    /**
     * @param jobs The job IDs of the jobs to operate on. Not null.
     * @return The parallel tags of the specified jobs.
     */
    String[] getParallelTag(final Uuid[] jobs) throws RemoteException, MJSException;


    /**
     * Set the parallel tag for the specified parallel jobs.
     * @param jobs The job IDs of the jobs to operate on. Not null.
     * @param tags The tags for the parallel jobs
     */
    void setParallelTag(final Uuid[] jobs, final String[] tags)
         throws RemoteException, MJSException;

    
    /**
     * For the task IDs whose corresponding task has the specified job ID, determine
     * if each task is the leading task for that job.
     * @param jobs The job IDs of the jobs which the specified tasks belong to
     * @param tasks The tasks IDs which to query, ordered correspondingly to the jobs first
     *              argument
     * @return An array of booleans indicating whether the specified tasks are leading tasks for
     *         the specified job.
     */
    boolean[] isLeadingTask(final Uuid[] jobs, final Uuid[] tasks)
           throws RemoteException, MJSException;



    /**
     * Gets the task number of the leading task for the given jobs.
     * @param jobs The job IDs of the jobs to operate on. Not null.
     * @return Task numbers of the leading tasks
     */
    long[] getLeadingTaskNum(final Uuid[] jobs)
           throws RemoteException, MJSException;



    /**
     * @param jobs The job IDs of the jobs to operate on. Not null.
     * @return the number of labs the parallel job is configured to use
     */
    int[] getNumLabs(final Uuid[] jobs) throws RemoteException, MJSException;

    
    /**
     * @param jobs the parallel job IDs to check
     * @return The SPMD enabled state, one of the SPMD_ENABLED_* values of
     *         {@link SimultaneousTasksJob}
     */
    int[] getSpmdEnabled(final Uuid[] jobs) throws RemoteException, MJSException;

    
    /**
     * Set the jobs' SPMD-enabled flag. To revert back to the default, call this
     * method with the argument {@link SimultaneousTasksJob#SPMD_ENABLED_AUTO}.
     * @param jobs the parallel job IDs to set
     * @param spmdEnabledOptions the SPMD enabled state to set to
     */
    void setSpmdEnabled(final Uuid[] jobs,  
                        final int[] spmdEnabledOptions) throws RemoteException, MJSException;    
}
