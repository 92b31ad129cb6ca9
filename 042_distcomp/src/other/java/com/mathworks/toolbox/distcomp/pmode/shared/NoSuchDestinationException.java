package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * Exception thrown if a message that is being sent has no entry for its
 * destination in the address book.
 */
public final class NoSuchDestinationException extends RuntimeException {
    /**
     * Unchecked, so senders are not forced to declare or catch it. The text names both the message
     * and the destination.
     */
    public NoSuchDestinationException(Message message, Instance remote) {
        this("Unable to send message " + message + ". No entry for " + remote + " in address book.");
    }

    public NoSuchDestinationException(String message) {
        super(message);
    }
}
