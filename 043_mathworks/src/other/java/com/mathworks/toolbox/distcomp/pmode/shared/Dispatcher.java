package com.mathworks.toolbox.distcomp.pmode.shared;

/*
 * Implement a Dispatcher to take action when a message is received from another
 * process. The Dispatcher is registered using a CommunicationManagerFactory.
 *
 * Used as part of the PMODE messaging API.
 */
public interface Dispatcher<T extends Message> {

    /**
     * Called by the PMODE infrastructure to dispatch a message received from
     * another process.
     *
     * @param message the message to process
     * @param source a handle to the process that messages should be sent to
     *   in response to the message.
     */
    void dispatch(T message, ProcessInstance source);
}
