package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * Represents the Different errors that occur in a job.
 */
public enum JobErrorCode implements I18nMatlabIdentifiedMessageCreator {

    /**
    * Incorrect job state for a function.
    */
    IncorrectJobState,
    /**
     * Incorrect job state for submit.
     */
    IncorrectJobStateForSubmit,
    /**
     * Job is in the wrong state to be run.
     */
    IncorrectStateToRunJob,
    /**
     * A parallel job can only contain a single task
     */
    ParallelJobSingleTask,
    /**
     * A concurrent job can only contain a single task
     */
    ConcurrentJobSingleTask,
    /**
     * Cannot rerun a job that is already rerunning
     */ 
    JobAlreadyRerunning,
    /**
     * Job is in the wrong state to be retrieved from the queue.
     */
    IncorrectStateToRetrieveQueuedJob,
    /**
     * Cannot add task to running parallel job.
     */
    CannotAddTaskToRunningParallelJob,
    /**
     * Cannot add tasks to a finished job.
     */
    CannotAddTasksToFinishedJob,
    /**
     * Wrong number of tasks for a parallel job.
     */
    IncorrectNumberOfTasksForParallelJob,
    /**
     * Job is in the wrong state to set its queue position.
     */
    IncorrectStateToSetQueueNum,
    /**
     * Job was cancelled before it was run
     */
    CancelledBeforeRunning,
    /**
     * Not enough compatible workers to run this job.
     */
    NotEnoughCompatibleWorkers,
    /**
     * Leading task was not set on a job.
     */
    NoLeadingTask;
    
    /**
     * This name must match the resource bundle on the classpath, or message lookup fails.
     */
    private static final String RESOURCE_BUNDLE_NAME = "com.mathworks.toolbox.distcomp.mjs.workunit.resources.RES_job_errors";
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.job.";
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:job:";
    
    @Override
    public String createMessage( Object... arguments ) {
        return MessageGenerator.createMessage( this, false, arguments );
    }
    
    @Override
    public String createLocalizedMessage( Object... arguments ) {
        return MessageGenerator.createLocalizedMessage( this, false, arguments );
    }
    
    @Override
    public String getResourceBundleName() {
        return RESOURCE_BUNDLE_NAME;
    }

    @Override
    public String getBundleKey() {
        // For example, NoLeadingTask gives "parallel.job.NoLeadingTask". Renaming a constant
        // changes this key, so the bundle entry must be renamed with it.
        return RESOURCE_BUNDLE_KEY_PREFIX + name();
    }
    
    @Override
    public String getMessageID() {
        // For example, NoLeadingTask gives "parallel:job:NoLeadingTask".
        return MATLAB_ERROR_ID_PREFIX + name();
    }
}
