package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.mjs.workunit.Job;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitStateException;

import net.jini.id.Uuid;

/**
 * Interface for SimultaneousTasksJobImpl (i.e. jobs which need their tasks running
 * at the same time).
 */
public interface SimultaneousTasksJob extends Job {

    // Accessible flags for spmd enable property
    int SPMD_ENABLED_FALSE = -1;
    /**
     * AUTO is the default that setSpmdEnabled restores. ParallelJobImpl treats only TRUE as
     * letting any task's error fail the whole attempt. Under FALSE or AUTO, only the lead task's
     * error fails it, and only in a non-interactive job.
     */
    int SPMD_ENABLED_AUTO  =  0;
    int SPMD_ENABLED_TRUE  =  1;

    /**
     * @return the number of labs the parallel job uses.
     */
    int getNumLabs();

    /**
     * Determine if the supplied task ID indicates a leading task
     * @param taskID
     * @return true if taskID is a leading task ID, false otherwise
     */
    boolean isLeadingTask(Uuid taskID);

    /**
     * Determine the ID of the leading task for this job
     * @return the ID of the leading task
     */
    Uuid getLeadingTaskID();

    /**
     * Determine the task number for the leading task of this job.
     * @return Task number of the leading task.
     */
    long getLeadingTaskNum();

    /**
     * @return a ParallelJobSetupInfo instance
     */
    ParallelJobSetupInfo getParallelJobSetupInfo();

    /**
     * @return the status of the job's SPMD-enabled flag which will be one of:
     *   - SPMD_ENABLED_TRUE
     *   - SPMD_ENABLED_FALSE
     *   - SPMD_ENABLED_AUTO
     * @see SimultaneousTasksJob#setSpmdEnabled(int)
     */
    int getSpmdEnabled();

    /**
     * Set the job's SPMD-enabled flag. To revert back to the default, call this
     * method with argument SimultaneousTasksJob.SPMD_ENABLED_AUTO.
     * SPMD-enabled means cancelling or rerunning the job in the case of a task error.
     * @param aOption must be either
     *   SimultaneousTasksJob.SPMD_ENABLED_TRUE,
     *   SimultaneousTasksJob.SPMD_ENABLED_FALSE, or
     *   SimultaneousTasksJob.SPMD_ENABLED_AUTO
     * @throws WorkUnitStateException if the flag cannot be changed in the job's
     *                                current state.
     */
    void setSpmdEnabled(final int aOption) throws WorkUnitStateException;

    /**
     * @return The parallel tag of this job.
     */
    String getParallelTag();

    /**
     * Set the parallel tag for this parallel job.
     */
    void setParallelTag(final String uuid);
}
