package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.util.LinkedList;
import java.util.TooManyListenersException;

/**
 * The producer/consumer queue shared by the CRM, event and DAQ queues: the dispatcher's thread
 * adds, the master's thread waits and takes. One listener at most.
 */
public abstract class AbstractReceiveQueue implements ReceiveQueue {
    private final LinkedList<CCPMessage> fMessages = new LinkedList<CCPMessage>();
    private QueueListener fListener;

    protected void addToQueue(CCPMessage message) {
        QueueListener listener;
        synchronized (this) {
            fMessages.addLast(message);
            notifyAll();
            listener = fListener;
        }
        if (listener != null) {
            listener.messageQueued(this, message);
        }
    }

    public synchronized boolean hasMoreMessages() {
        return !fMessages.isEmpty();
    }

    public synchronized CCPMessage getMessage() {
        return fMessages.isEmpty() ? null : fMessages.removeFirst();
    }

    public synchronized boolean waitForMessage(long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        while (fMessages.isEmpty()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    public synchronized void addQueueListener(QueueListener listener) throws TooManyListenersException {
        if (fListener != null) {
            throw new TooManyListenersException();
        }
        fListener = listener;
    }
}
