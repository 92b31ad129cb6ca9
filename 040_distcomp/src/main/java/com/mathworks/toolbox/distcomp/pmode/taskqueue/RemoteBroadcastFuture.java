package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * The future of a task that runs on every worker: one diary and one result per worker.
 */
public interface RemoteBroadcastFuture extends RemoteTaskFuture, Future<Map<Instance, EvaluationResult>> {

    Collection<Instance> getWorkers();

    String getDiary(Instance worker);

    void startedRunning(List<Instance> workers);

    void appendDiary(String output, Instance worker);

    /** Sets one worker's result; true once every worker's result is in. */
    boolean setResult(EvaluationResult result, Instance worker);
}
