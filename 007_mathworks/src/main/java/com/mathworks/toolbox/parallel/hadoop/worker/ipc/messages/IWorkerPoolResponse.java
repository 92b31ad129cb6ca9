package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

import java.io.Serializable;

/**
 * <p>A response sent by a worker pool manager in order to indicate the status of
 * a particular request.</p>
 */
public interface IWorkerPoolResponse extends Serializable {

}
