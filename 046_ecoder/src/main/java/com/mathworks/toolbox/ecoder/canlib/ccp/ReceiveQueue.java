package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.util.TooManyListenersException;

/**
 * A queue of received CCP messages of one kind, filled by the dispatcher and read by the master.
 */
public interface ReceiveQueue {
    /**
     * Offers a message; returns true if this queue took it.
     */
    boolean addMessage(CCPMessage message);

    boolean hasMoreMessages();

    /**
     * Removes and returns the oldest message, or null when the queue is empty.
     */
    CCPMessage getMessage();

    /**
     * Waits up to timeout milliseconds for a message; returns true if one is there.
     */
    boolean waitForMessage(long timeout) throws InterruptedException;

    void addQueueListener(QueueListener listener) throws TooManyListenersException;
}
