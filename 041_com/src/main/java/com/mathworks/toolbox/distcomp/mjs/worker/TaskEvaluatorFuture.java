package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.RemoteWorkerTaskFuture;

/**
 * A future for the result of a task evaluator.
 */
public interface TaskEvaluatorFuture extends RemoteWorkerTaskFuture {

    /**
     * Completes the future, specifying whether it evaluated successfully.
     * @param success true if the future evaluated successfully
     */
    public void complete(final boolean success);
    
    
    /**
     * Completes the future.
     */
    public void complete();
    
}
