package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.pmode.Session;

/**
 * DispatchableMessage defines a message that is associated with the execution of a command
 * on some set of workers.
 * 
 * Its primary intention is to associate the method for dispatching a message so that it
 * happens in the correct thread context.
 * 
 */
public interface DispatchableMessage extends Message {

    /**
     * Dispatch the message for handling. Placing the responsibility for dispatching the
     * message on the message itself means that the return handles can be created in the
     * same thread context that the messages were received in.
     * 
     * For example: The messages received by a Job are always dispatched for processing by
     * the Job's main daemon thread.
     * 
     * @param returnGroup a ReturnGroup that the dispatched message can use to
     *        communicate with the originating command processes. The ReturnGroup
     *        "belongs" to the current session represented by this DispatchableMessage.
     */
    public void dispatch(ReturnGroup returnGroup,
                         ProcessInstance currentProcess,
                         Session currentSession);
}
