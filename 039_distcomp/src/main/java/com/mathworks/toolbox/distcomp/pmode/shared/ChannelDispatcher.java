package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * Interface for listening to T classed messages.
 */
public interface ChannelDispatcher<T extends Message> {
    /**
     * Dispatch a message of class T
     *
     * @param message a message to be dispatched
     * @param source the backing instance
     * @param channelInfo the MessageInfo corresponding to the backing channel on which the message was received
     */
    void dispatch(T message, Instance source, MessageInfo channelInfo);
}
