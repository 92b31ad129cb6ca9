package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerImpl;

import java.io.Serializable;

/**
 * <p>A request sent to a worker pool manager in order to perform an action.</p>
 */
public interface IWorkerPoolRequest extends Serializable {
    
    /**
     * <p>Dispatch the request onto the given worker pool manager for processing.</p>
     *
     * <p>Note: a blocking call may take some time, it is therefore important to
     * ensure this method throws if interrupted.</p>
     *
     * @param manager the worker pool manager
     * @return the result
     * @throws InterruptedException if this calls blocks while waiting for a condition which is interrupted
     */
    IWorkerPoolResponse dispatch(WorkerPoolManagerImpl manager) throws InterruptedException;

}
