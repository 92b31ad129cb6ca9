package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import java.util.List;

import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

/**
 * This is like a {@link com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver} but takes
 * a ProcessInstance instead of a normal Instance.
 *
 * @see RoleCommunicationGroup
 */
public interface RoleMessageObserver {
    /**
     * Origin is the ProcessInstance the return message came from, translated from its Instance.
     */
    void completed(ReturnMessage returnMessage, ProcessInstance origin);

    /** The message could not reach the instance, or it left before it answered. */
    default void aborted(long sequenceNumber, ProcessInstance origin) {
    }

    /** The instances the message was sent to, which are expected to answer. */
    default void expectReturnsFrom(long sequenceNumber, List<ProcessInstance> origins) {
    }
}
