package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.SessionService;

import java.io.Writer;

/**
 * An evaluation that runs to its end on the worker's dispatch thread and gives its outputs.
 */
public interface SynchronousEvaluationRequest extends EvaluationRequest {

    Object evaluate(SessionService session, Writer outWriter, Writer errWriter) throws Exception;
}
