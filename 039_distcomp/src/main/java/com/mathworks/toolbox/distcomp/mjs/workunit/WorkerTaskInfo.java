/*
 * Serializable pairing of one worker with the job and task assigned to it. The job ID, task
 * attempt and task ID getters each read through to the stored JobAndTaskIdentifier.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.worker.Worker;

import java.io.Serializable;

import net.jini.id.Uuid;

public class WorkerTaskInfo implements Serializable {

    private static final long serialVersionUID = -7177853844107816265L;

    private Worker fWorker;
    private JobAndTaskIdentifier fJobAndTask;

    /**
     * Both arguments are checked for null only when assertions are enabled; otherwise a null
     * identifier surfaces later as a NullPointerException in the delegating getters.
     */
    public WorkerTaskInfo( Worker worker, JobAndTaskIdentifier jobAndTask ) {
        assert (worker != null) : "worker was null";
        assert (jobAndTask != null) : "taskAttempt was null";
        fWorker = worker;
        fJobAndTask = jobAndTask;
    }
    
    public Worker getWorker() {
        return fWorker;
    }
    
    public JobAndTaskIdentifier getJobAndTaskIdentifier() {
        return fJobAndTask;
    }
    
    public Uuid getJobID() {
        return fJobAndTask.getJobID();
    }
    
    public TaskAttemptIdentifier getTaskAttemptIdentifier() {
        return fJobAndTask.getTaskAttemptIdentifier();
    }
    
    public Uuid getTaskID() {
        return fJobAndTask.getTaskID();
    }
}
