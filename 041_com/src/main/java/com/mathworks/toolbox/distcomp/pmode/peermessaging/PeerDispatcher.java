package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;

/**
 * A dispatcher that a peer session registers for one message type. The session hands it the group
 * that its replies go through before any message reaches it.
 */
public interface PeerDispatcher<T extends Message> extends Dispatcher<T> {

    void initReturnGroup(ReturnGroup returnGroup);
}
