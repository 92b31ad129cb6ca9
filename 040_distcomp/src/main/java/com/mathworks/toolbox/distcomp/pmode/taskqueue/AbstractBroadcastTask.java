package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * A task that runs on every worker, read through its remote future.
 */
abstract class AbstractBroadcastTask extends AbstractTask implements BroadcastTask {

    private final RemoteBroadcastFuture fFuture;

    AbstractBroadcastTask(final long id, final RemoteBroadcastFuture future) {
        super(id);
        fFuture = future;
    }

    public Collection<Instance> getWorkers() {
        return fFuture.getWorkers();
    }

    /** The worker's result, or null while not every worker has answered. */
    public EvaluationResult getResult(final Instance worker) {
        if (!fFuture.getWorkers().contains(worker)) {
            throw new IllegalArgumentException("The task was not broadcast to " + worker);
        }
        if (!fFuture.isDone() || fFuture.isCancelled()) {
            return null;
        }
        try {
            final Map<Instance, EvaluationResult> results = fFuture.get();
            return results.get(worker);
        } catch (InterruptedException | ExecutionException e) {
            return null;
        }
    }

    public String getDiary(final Instance worker) {
        if (!fFuture.getWorkers().contains(worker)) {
            throw new IllegalArgumentException("The task was not broadcast to " + worker);
        }
        return fFuture.getDiary(worker);
    }

    public RemoteBroadcastFuture getRemoteFuture() {
        return fFuture;
    }
}
