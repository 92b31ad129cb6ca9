package com.mathworks.toolbox.distcomp.pmode.shared;

/*
 * This is an abstract class to be implemented by the messages that come back from a
 * Session in response to a message being passed in.
 */
public abstract class ReturnMessage implements Message {
    // The sequence number is used as the MessageID to associate messages from labs with
    // the original command that was sent to them
    public final long fOriginalSequenceNumber;

    /** Create a new ReturnMessage for the specified original sequence number */
    protected ReturnMessage(long originalSequenceNumber) {
        // The field is public and final. It is the key that ties this reply back to the MCommand
        // sequence number that requested it.
        fOriginalSequenceNumber = originalSequenceNumber;
    }

    /**
     * Get the original sequence number
     *
     * @return original sequence number
     */
    public long getOriginalSequenceNumber() {
        return fOriginalSequenceNumber;
    }
}
