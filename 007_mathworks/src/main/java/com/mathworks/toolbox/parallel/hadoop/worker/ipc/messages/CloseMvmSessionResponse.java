package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

/**
 * <p>The response to a close MVM request.</p>
 */
public class CloseMvmSessionResponse implements IWorkerPoolResponse {

    /** Explicit serial version UID for serialization */
    private static final long serialVersionUID = 1L;

}
