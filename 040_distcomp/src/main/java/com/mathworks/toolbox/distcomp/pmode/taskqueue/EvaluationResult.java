package com.mathworks.toolbox.distcomp.pmode.taskqueue;

/**
 * The outcome of a task's evaluation on a worker: its outputs or the error it raised.
 */
public interface EvaluationResult extends TaskQueueFinalReturnMessage {

    boolean hasError();

    Throwable getError();

    Object getResult();
}
