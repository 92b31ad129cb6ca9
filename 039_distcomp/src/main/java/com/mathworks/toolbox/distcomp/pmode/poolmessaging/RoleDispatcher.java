package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.DispatchDefinition;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;

/**
 * This interface captures a dispatch definition for a message of a particular root message type.
 * It behaves like a more general MessageListener with knowledge of which role backed the message.
 */
public interface RoleDispatcher<T extends Message> extends DispatchDefinition<T> {
    /**
     * The concrete method that will be called to handle the incoming message.
     *
     * @param message the message to handle
     * @param instance the ProcessInstance that backed the receival of the message
     */
    void dispatch(T message, ProcessInstance instance);
}
