package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionCommandMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.remote.spi.LeasableConnection;

/**
 * A leasable connection to the remote execution service of one host, over which the shell
 * futures send their commands and the messages that follow them.
 */
public interface PeerMessageSession extends LeasableConnection {

    /**
     * Sends a command; the observer gets the replies that the service returns for it.
     */
    void sendCommandMessage(RemoteExecutionCommandMessage commandMessage, MessageObserver messageObserver);

    /**
     * Sends a message that needs no reply (stdin segments, cancel).
     */
    void sendMessage(RemoteExecutionMessage message);
}
