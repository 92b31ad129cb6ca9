package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.SessionService;

import java.io.Writer;
import java.util.concurrent.Future;

/**
 * An evaluation that the worker starts and waits on through its future, passing on its output as
 * it is written.
 */
public interface AsynchronousEvaluationRequest extends EvaluationRequest {

    Future<Object> evaluate(SessionService session, Writer outWriter, Writer errWriter);
}
