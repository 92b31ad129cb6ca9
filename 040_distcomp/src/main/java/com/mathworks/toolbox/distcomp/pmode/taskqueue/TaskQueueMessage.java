package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.parallel.util.resourcemanagement.Disposable;

/**
 * A message of the task queue between the client and a worker, about the task with its ID.
 */
public interface TaskQueueMessage extends Disposable {

    long getTaskID();
}
