package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

/**
 * <p>The response to a close future request.</p>
 */
public class CloseFutureResponse implements IWorkerPoolResponse {

    /** Explicit serial version UID for serialization */
    private static final long serialVersionUID = 1L;

}
