package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.util.concurrent.Future;

/**
 * The future of a task that runs on one worker: the worker, its diary and its result.
 */
public interface RemotePlainFuture extends RemoteTaskFuture, Future<EvaluationResult> {

    Instance getWorker();

    String getDiary();

    void startedRunning(Instance worker);

    void appendDiary(String output);

    /** Sets the result and finishes the task; true as the task is then complete. */
    boolean setResult(EvaluationResult result);
}
