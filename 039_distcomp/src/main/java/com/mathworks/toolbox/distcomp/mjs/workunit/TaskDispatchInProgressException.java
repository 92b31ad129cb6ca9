package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

/**
* Thrown if the requested property cannot be set because the task
* is currently dispatching to the Worker.
*
*/
public class TaskDispatchInProgressException extends TaskStateException {
    
    /**
     * Built once from the task ID; the same message is returned for both the plain and the
     * localized text.
     */
    private final BaseMsgID fMessageID;

    public TaskDispatchInProgressException(String taskID) {
        // No cause is attached; only the task ID feeds the message.
        super();
        fMessageID = new mjs.TaskDispatchInProgress(taskID);
    }
    
    /**
     * @see ResourceException#getFilledMessage
     */
    @Override
    protected BaseMsgID getFilledMessage() {
        return fMessageID;
    }
    
    /**
     * @see ResourceException#getFilledLocalizedMessage
     */
    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fMessageID;
    }
    
}
