package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * This interface captures a dispatch definition for a message of a particular root message type.
 * It acts like a more general MessageListener.
 */
public interface Dispatcher<T extends Message> extends DispatchDefinition<T> {
    /**
     * A concrete method that will be called when a message has bee sent to the client from some instance.
     * @param message the message
     * @param source the Instance that sent the message
     */
    void dispatch(T message, Instance source);
}
