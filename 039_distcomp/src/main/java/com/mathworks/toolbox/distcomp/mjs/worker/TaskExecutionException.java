/*
 * Checked exception for failures while a worker runs a task; each constructor passes a message ID,
 * and optionally a cause, to the WorkerException base.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

/**
 * Thrown any time that an exception occurs while executing a task.
 */
public class TaskExecutionException extends WorkerException {

    public TaskExecutionException(BaseMsgID aMessageID) {
        super(aMessageID);
    }

    public TaskExecutionException(BaseMsgID aMessageID, Throwable aThrowable) {
        super(aMessageID, aThrowable);
    }

    /**
     * Wraps any throwable under the fixed TaskExecutionFailed message ID, so callers need not pick
     * one.
     */
    public TaskExecutionException(Throwable aThrowable) {
        super(new mjs.TaskExecutionFailed(), aThrowable);
    }
}
