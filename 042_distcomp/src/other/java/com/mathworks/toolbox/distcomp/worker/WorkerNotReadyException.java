package com.mathworks.toolbox.distcomp.worker;

/**
 * Thrown when we cannot start the evaluation of a task because the worker is not
 * yet ready to do so.
 */
public class WorkerNotReadyException extends TaskExecutionException {

    /**
     * Constructor.
     */
    WorkerNotReadyException() {
        // No message is passed; the exception type itself tells callers the worker was not ready.
        super();
    }
}
