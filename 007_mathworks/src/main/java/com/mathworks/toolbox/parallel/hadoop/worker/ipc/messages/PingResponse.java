package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

/**
 * <p>The response sent by the worker pool to a ping. The content is empty.</p>
 * 
 * @see PingRequest
 */
public class PingResponse implements IWorkerPoolResponse {

    /** Explicit serial version UID for serialization */
    private static final long serialVersionUID = 1L;

}
