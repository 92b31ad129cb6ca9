package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared;

import com.mathworks.toolbox.distcomp.pmode.shared.Message;

/**
 * A message that the remote execution client sends to the server: the root message type that the
 * server's dispatcher receives.
 */
public interface RemoteExecutionMessage extends Message {
}
