package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;

/**
 * The last message a worker returns for a task queue request.
 */
public interface TaskQueueFinalReturnMessage extends TaskQueueReturnMessage, FinalReturnMessage {
}
