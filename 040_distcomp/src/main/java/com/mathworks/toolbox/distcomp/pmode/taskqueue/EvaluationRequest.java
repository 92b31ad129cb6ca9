package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;

/**
 * A task's evaluation, sent to a worker; the worker answers with the result that the request
 * builds from the evaluation's outputs or its error.
 */
public interface EvaluationRequest extends TaskQueueRequestMessage, ObservableMessage {

    EvaluationResult buildResult(long sequenceNumber, long taskID, Object outputs, Throwable error);
}
