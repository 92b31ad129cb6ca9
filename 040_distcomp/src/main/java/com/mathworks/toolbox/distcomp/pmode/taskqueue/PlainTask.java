package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Task whose result, worker, read flag and diary can be queried once it has been evaluated.
 */
public interface PlainTask extends Task {
    /**
     * @return the result for this task, or null if the task has not yet been evaluated.
     */
    public EvaluationResult getResult();

    /**
     * @return the CID responsible for this task, or null if it has not yet been started.
     */
    public Instance getWorker();

    
    @Override
    public RemotePlainFuture getRemoteFuture();

    /**
     * @return whether the result of this task has been read.
     */
    public AtomicBoolean getReadFlag();
    
    /**
     * Returns the diary if it exists, null otherwise
     */
    public String getDiary();
}
