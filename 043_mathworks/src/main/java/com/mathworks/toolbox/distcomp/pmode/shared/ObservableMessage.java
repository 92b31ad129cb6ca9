package com.mathworks.toolbox.distcomp.pmode.shared;

/*
 * Plugin to Observer pattern for MATLAB commands that are sent with an expectation
 * of a result from the labs.
 */
public interface ObservableMessage extends Message {
    /**
     * Returns the sequence number associated with this ObservableMessage, which is then
     * used to associate ReturnMessages with the ObservableMessage for which the
     * originating command. The sequence number must be unique across all messages sent
     * in the same session.
     *
     * @return sequenceNumber associated with this ObservableMessage
     */
    long getSequenceNumber();
}
