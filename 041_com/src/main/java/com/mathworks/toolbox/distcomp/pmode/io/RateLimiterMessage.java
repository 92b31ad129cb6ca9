package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.Message;

/**
 * A message sent by one endpoint of the connection to the other containing
 * an indication of whether the receiver of the message should pause sending.
 */
class RateLimiterMessage implements Message {
    private static final long serialVersionUID = 1L;
    /**
     * True asks the receiving endpoint to pause sending and false lets it resume. The field is
     * final, so a message never changes after construction.
     */
    private final boolean fPauseSending;

    RateLimiterMessage(final boolean pauseSending) {
        fPauseSending = pauseSending;
    }

    boolean shouldPauseSending() {
        return fPauseSending;
    }

    @Override
    public String toString() {
        return "RateLimiterMessage{PauseSend=" + fPauseSending + '}';
    }
}
