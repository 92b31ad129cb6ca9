package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteFutureId;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerImpl;

/**
 * <p>The request to close a future.</p>
 */
public class CloseFutureRequest implements IWorkerPoolRequest {

    /** Explicit serial version UID for serialization */
    private static final long serialVersionUID = 1L;
    
    /** The future to close */
    private RemoteFutureId fFutureId; 

    @Override
    public IWorkerPoolResponse dispatch(final WorkerPoolManagerImpl manager) {
        // Neither a null nor an unknown id is checked here. Whatever closeFuture throws leaves
        // dispatch uncaught, so no response is built.
        manager.closeFuture(getFutureId()); 
        // The response has no fields, so receiving it is the only sign that closeFuture returned
        // normally.
        return new CloseFutureResponse();
    }

    /**
     * @return the future to close
     */
    public RemoteFutureId getFutureId() {
        return this.fFutureId;
    }

    /**
     * Set the future to close
     * 
     * @param futureId
     *            the future's id
     */
    public void setFutureId(final RemoteFutureId futureId) {
        this.fFutureId = futureId;
    }

    /**
     * Set the future to close
     * 
     * @param futureId
     *            the future's id
     * @return this close future request
     */
    public CloseFutureRequest withFutureId(final RemoteFutureId futureId) {
        this.setFutureId(futureId);
        return this;
    }
    
}
