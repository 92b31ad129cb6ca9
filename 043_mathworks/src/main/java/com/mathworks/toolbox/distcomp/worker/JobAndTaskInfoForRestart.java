/*
 * Holds the task identifier, job type code and task log level that a worker needs to run a task
 * again after it restarts; being Serializable, it can be stored inside the persisted worker
 * configuration.
 */
package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;

import java.io.Serializable;

/**
 * 
 * This class stores information on a task to restart.
 *
 */
class JobAndTaskInfoForRestart implements Serializable {
    
    private JobAndTaskIdentifier fJobAndTask;
    private int fJobMLType;
    private int fTaskLogLevel;
    
    JobAndTaskInfoForRestart(JobAndTaskIdentifier jobAndTask, int jobMLType, int taskLogLevel) {
        // The identifier must be non-null, but this is checked only when assertions are enabled.
        assert( jobAndTask != null) : "jobAndTask was null";
        fJobAndTask = jobAndTask;
        fJobMLType = jobMLType;
        fTaskLogLevel = taskLogLevel;
    }
    
    public JobAndTaskIdentifier getJobAndTaskIdentifier() {
        return fJobAndTask;
    }

    public int getJobMLType() {
        return fJobMLType;
    }

    public int getTaskLogLevel() {
        return fTaskLogLevel;
    }
    
}
