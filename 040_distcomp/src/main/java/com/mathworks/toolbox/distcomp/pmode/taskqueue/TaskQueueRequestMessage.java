package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Message;

/**
 * A request of the task queue, sent from the client to a worker, where the task dispatcher takes
 * it.
 */
public interface TaskQueueRequestMessage extends TaskQueueMessage, Message {

    long getSequenceNumber();
}
