package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.worker.Worker;

import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * Object which stores information about a task on a particular worker.
 *
 */
public class WorkerTaskInfo implements Serializable {

    /**
     * Serializing this object also serializes both fields, so their runtime types must be
     * serializable.
     */
    private Worker fWorker;
    
    private JobAndTaskIdentifier fJobAndTask;

    public WorkerTaskInfo(final Worker worker, final JobAndTaskIdentifier jobAndTask) {
        // Asserts run only with assertions enabled; otherwise a null is accepted here.
        assert worker != null : "worker was null";
        assert jobAndTask != null : "taskAttempt was null";
        fWorker = worker;
        fJobAndTask = jobAndTask;
    }
    
    /**
     * @return the worker
     */
    public Worker getWorker() {
        return fWorker;
    }
    
    /**
     * @return the jobAndTask
     */
    public JobAndTaskIdentifier getJobAndTaskIdentifier() {
        return fJobAndTask;
    }

    /**
     * @return the Job ID
     */
    public Uuid getJobID() {
        // This fails with a NullPointerException when a null identifier got past the constructor.
        return fJobAndTask.getJobID();
    }
    
    /**
     * @return the TaskAttemptIdentifier
     */
    public TaskAttemptIdentifier getTaskAttemptIdentifier() {
        return fJobAndTask.getTaskAttemptIdentifier();
    }
    
    /**
     * @return the Task ID
     */
    public Uuid getTaskID() {
        return fJobAndTask.getTaskID();
    }

}
