package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;

/**
 * A worker's dispatcher of the task queue's requests: it runs the evaluations and returns their
 * results to the client.
 */
public interface TaskDispatcher extends Dispatcher<TaskQueueRequestMessage> {

    void shutdown();
}
