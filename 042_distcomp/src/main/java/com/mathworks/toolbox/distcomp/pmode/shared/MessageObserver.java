package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * Used to receive callbacks once an asynchronous dispatch operation is complete.
 *
 */
public interface MessageObserver {
    
    /**
     * Invoked when a return message is received for a given ObservableMessage from the specified worker.
     * @param returnMessage the received message.
     * @param source the worker that sent the message.
     */
    public void completed(ReturnMessage returnMessage, Instance source);
}
