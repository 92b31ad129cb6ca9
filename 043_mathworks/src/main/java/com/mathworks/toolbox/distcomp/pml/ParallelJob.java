package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.workunit.Job;

import net.jini.id.Uuid;

/**
 * Provides access to JobImpl methods required in for parallel computing.
 * This extends Job as Parallel Jobs require all operations which deal with serial
 * jobs to be defined.
 */
public interface ParallelJob extends Job {
    
    /**
     * @return ParallelJobSetupInfo - Return the tasks and other necessary information for the job
     * to be distributed amongst the labs.
     */
    ParallelJobSetupInfo getParallelJobSetupInfo();
    
    /**
     * Set the parallel tag on the job
     * @param aParallelTag - String to set the parallel tag to
     */
    void setParallelTag(String aParallelTag);    
    
    /**
     * Tell whether the task being run is the leading task.
     * @param aLeadingTaskId - ID of the task running the leading task
     * @return boolean - true if the task sent in is the leading task in this job.
     */
    boolean isLeadingTask(Uuid aLeadingTaskId);   

}
