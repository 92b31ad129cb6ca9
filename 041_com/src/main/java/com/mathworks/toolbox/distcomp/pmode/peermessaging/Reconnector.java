package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.Connection;

/**
 * Callers must handle both outcomes the contract allows: a null return and a
 * ReconnectionFailedException.
 */
public interface Reconnector {

    /**
     * Attempt to reconnect to a peer assuming we have used reconnectable
     * connections.
     * @param timeoutMillis How log to spend trying to reconnect
     * @return Returns a newly-connected connection or null if we couldn't find a new
     * one.
     * @throws ReconnectionFailedException If we were unable to reconnect to the peer
     * in the given length of time.
     */
    Connection reconnect(long timeoutMillis) throws ReconnectionFailedException;
}
