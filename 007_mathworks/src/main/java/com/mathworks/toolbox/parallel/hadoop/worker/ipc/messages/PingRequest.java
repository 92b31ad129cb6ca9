package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerImpl;

/**
 * <p>A simple request whose sole purpose is to determine connectivity.</p>
 *
 * @see PingResponse
 */
public class PingRequest implements IWorkerPoolRequest {

    /** Explicit serial version UID for serialization */
    private static final long serialVersionUID = 1L;

    @Override
    public IWorkerPoolResponse dispatch(final WorkerPoolManagerImpl manager) {
        // Any exception from ping leaves dispatch, so only a returned PingResponse confirms the
        // round trip.
        manager.ping();
        return new PingResponse();
    }

}
