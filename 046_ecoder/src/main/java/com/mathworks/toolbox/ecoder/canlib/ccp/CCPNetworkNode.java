package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A transport that carries CCP messages between the master and the target (a CAN channel, a serial
 * port). It keeps the first exception that its workers met on their own threads, so the master can
 * fail its next command with it.
 */
public abstract class CCPNetworkNode {
    /**
     * Told of the node's connection steps.
     */
    public interface CCPNetworkNodeListener extends EventListener {
        void networkNodeEvent(CCPNetworkNodeEvent event);
    }

    private final List<CCPNetworkNodeListener> fListeners = new CopyOnWriteArrayList<CCPNetworkNodeListener>();
    private volatile Exception fAsyncException;

    /**
     * Received messages go to the dispatcher from here on.
     */
    public abstract void setCCPMessageDispatcher(MessageDispatcher dispatcher) throws CCPNetworkException;

    public abstract void transmitCCPMessage(CCPMessage message) throws CCPNetworkException;

    public abstract void shutdownResources() throws CCPNetworkException;

    public void addCCPNetworkNodeListener(CCPNetworkNodeListener listener) {
        fListeners.add(listener);
    }

    protected void fireCCPNetworkNodeEvent(CCPNetworkNodeEvent event) {
        for (CCPNetworkNodeListener listener : fListeners) {
            listener.networkNodeEvent(event);
        }
    }

    /**
     * A listener for the node's workers that keeps the first exception they report.
     */
    protected AbstractAsyncExceptionGenerator.AsyncExceptionListener generateAsyncExceptionListener() {
        return new AbstractAsyncExceptionGenerator.AsyncExceptionListener() {
            public void asyncExceptionOccurred(Exception e) {
                synchronized (CCPNetworkNode.this) {
                    if (fAsyncException == null) {
                        fAsyncException = e;
                    }
                }
            }
        };
    }

    public boolean hasAsyncExceptionOccurred() {
        return fAsyncException != null;
    }

    public Exception getAsyncException() {
        return fAsyncException;
    }
}
