/*
 * Signals a failure to create a client output group, carrying a message and optionally the
 * underlying cause as a PeerRmiException.
 */
package com.mathworks.toolbox.distcomp.mjs.peerrmi;

public final class ClientOutputGroupCreationException extends PeerRmiException {
    private static final long serialVersionUID = 1L;

    public ClientOutputGroupCreationException(final String message) {
        super(message);
    }

    public ClientOutputGroupCreationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
