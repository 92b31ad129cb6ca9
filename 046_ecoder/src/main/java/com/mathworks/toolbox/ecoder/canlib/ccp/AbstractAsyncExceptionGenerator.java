package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.util.TooManyListenersException;

/**
 * A worker (a receive thread, a port event listener) whose exceptions happen away from the caller:
 * it hands them to its one listener.
 */
public abstract class AbstractAsyncExceptionGenerator {
    /**
     * Told of an exception that a worker met on its own thread.
     */
    public interface AsyncExceptionListener {
        void asyncExceptionOccurred(Exception e);
    }

    private AsyncExceptionListener fListener;

    public synchronized void addAsyncExceptionListener(AsyncExceptionListener listener)
            throws TooManyListenersException {
        if (fListener != null) {
            throw new TooManyListenersException();
        }
        fListener = listener;
    }

    protected void fireAsyncExceptionEvent(Exception e) {
        AsyncExceptionListener listener;
        synchronized (this) {
            listener = fListener;
        }
        if (listener != null) {
            listener.asyncExceptionOccurred(e);
        }
    }
}
