package com.mathworks.toolbox.distcomp.client;

/**
 * Defines constants relating to batch jobs.
 */
public final class BatchJobConstants
{
    /**
     * Represents the tag incorporated on batch jobs.
     */
    public static final String BATCH_JOB_TAG = "Created_by_batch";

    /**
     * Represents the TaskName of the task which will execute the function that 
     * will run a batch script job.
     */
    public static final String BATCH_JOB_ON_SCRIPT_TASK_NAME = "parallel.internal.cluster.executeScript";

    /**
     * Represents the TaskName of the task which will execute the function that 
     * will run a batch function job.
     */
    public static final String BATCH_JOB_ON_FUNCTION_TASK_NAME = "parallel.internal.cluster.executeFunction";
    
    /**
     * This class is not constructable.
     */
    private BatchJobConstants()
    {
    }

    /**
     * Return true if the passed in values represent a batch script job.
     */
    public static boolean isBatchScriptJob( final String taskName, final String tag )
    {
        // Both task name and tag must match exactly. taskName must not be null, and tag must not
        // be null whenever the task name matches, since equals is called on each.
        return taskName.equals(BATCH_JOB_ON_SCRIPT_TASK_NAME) && tag.equals(BATCH_JOB_TAG);
    }

    /**
     * Return true if the passed in values represent a batch function job.
     */
    public static boolean isBatchFunctionJob( final String taskName, final String tag )
    {
        // Same rule as isBatchScriptJob, using the function task name.
        return taskName.equals(BATCH_JOB_ON_FUNCTION_TASK_NAME) && tag.equals(BATCH_JOB_TAG);
    }
}
