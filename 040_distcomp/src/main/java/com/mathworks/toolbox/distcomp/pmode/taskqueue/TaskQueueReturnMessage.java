package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

/**
 * A message a worker returns to the client for a task queue request.
 */
public interface TaskQueueReturnMessage extends TaskQueueMessage, ReturnMessage {
}
