package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import java.rmi.RemoteException;

/**
 * A peer RMI call failed in the peer RMI layer itself: no object under the given ID, no route to
 * the peer, no return message, a timeout. Sent back to the caller in the invocation's return
 * message.
 */
public class PeerRmiException extends RemoteException {
    private static final long serialVersionUID = 1L;

    public PeerRmiException(final String message) {
        super(message);
    }

    public PeerRmiException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
