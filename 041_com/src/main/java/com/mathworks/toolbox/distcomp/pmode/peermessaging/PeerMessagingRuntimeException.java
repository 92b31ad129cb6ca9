package com.mathworks.toolbox.distcomp.pmode.peermessaging;

/**
 * An unexpected failure in the peer messaging layer (opening a selector, configuring a channel,
 * building a communication group) that a caller cannot recover from.
 */
public class PeerMessagingRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PeerMessagingRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
