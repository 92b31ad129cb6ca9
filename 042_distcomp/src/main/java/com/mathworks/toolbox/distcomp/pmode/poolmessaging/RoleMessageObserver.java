package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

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
}
