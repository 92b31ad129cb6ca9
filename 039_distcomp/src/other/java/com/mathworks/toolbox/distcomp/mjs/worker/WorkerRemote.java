package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceRemote;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Remote interface to Worker, used by WorkerProxy.
 */
public interface WorkerRemote extends Worker, DistcompServiceRemote {

    /**
     * Get the logs from the worker.
     * @param os is the remote output stream where the logs should be written
     */
    public void getLogs( OutputStream os ) throws IOException;
}
