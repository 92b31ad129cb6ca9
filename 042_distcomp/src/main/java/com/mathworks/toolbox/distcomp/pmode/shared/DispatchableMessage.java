package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.pmode.Session;

/**
 * A DispatchableMessage allows a message to be dispatched onto a particular
 * return group, instance and session.
 */
public interface DispatchableMessage extends Message {

    /**
     * Dispatch this message.
     *
     * @param group the return group onto which the message should be dispatched
     * @param instance the instance from which the message originated
     * @param session the session in which the message should be dispatched
     */
    void dispatch(ReturnGroup group, Instance instance, Session session);
}
