package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A task that runs on one worker, read through its remote future.
 */
abstract class AbstractPlainTask extends AbstractTask implements PlainTask {

    private final RemotePlainFuture fFuture;
    private final AtomicBoolean fReadFlag = new AtomicBoolean(false);

    AbstractPlainTask(final long id, final RemotePlainFuture future) {
        super(id);
        fFuture = future;
    }

    public EvaluationResult getResult() {
        if (!fFuture.isDone() || fFuture.isCancelled()) {
            return null;
        }
        try {
            return fFuture.get();
        } catch (InterruptedException | ExecutionException e) {
            return null;
        }
    }

    public Instance getWorker() {
        return fFuture.getWorker();
    }

    public RemotePlainFuture getRemoteFuture() {
        return fFuture;
    }

    public AtomicBoolean getReadFlag() {
        return fReadFlag;
    }

    public String getDiary() {
        return fFuture.getDiary();
    }
}
