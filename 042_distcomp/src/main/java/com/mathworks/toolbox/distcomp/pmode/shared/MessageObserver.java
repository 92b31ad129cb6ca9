package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.List;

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

    /**
     * Invoked when the message is sent, with the instances it was sent to.
     */
    public void expectReturnsFrom(long sequenceNumber, List<Instance> destinations);

    /**
     * Invoked when the given instance can no longer reply to the message.
     */
    public void aborted(long sequenceNumber, Instance source);
}
