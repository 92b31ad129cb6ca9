/*
 * Represents a MATLAB session that runs tasks: submit returns a Boolean future for each task, and
 * terminate shuts the session down within a timeout.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab.mvm;

import com.mathworks.toolbox.distcomp.mjs.worker.matlab.WorkerServiceMatlabTaskExecutionData;

import java.io.Writer;
import java.util.concurrent.Future;

public interface PCTMvm {
    boolean isTerminated();

    int terminate(long timeout);

    Future<Boolean> submit(Writer command, WorkerServiceMatlabTaskExecutionData taskData);
}
