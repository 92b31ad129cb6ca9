package com.mathworks.toolbox.distcomp.mjs.matlabobjectadaptor;

import java.rmi.RemoteException;
import java.util.EventListener;
import java.util.EventObject;
import java.util.concurrent.Semaphore;

import javax.swing.event.EventListenerList;

import net.jini.core.event.RemoteEvent;

public class ProxyToMatlabObjectAdaptor implements MatlabEventAdaptor {

    private Semaphore fConcurrentCallbackSemaphore = new Semaphore( 5, true );

    private final static int MAX_CONCURRENT_CALLBACKS = 5;

    public ProxyToMatlabObjectAdaptor() throws RemoteException {
    }

    //
    // The EventListenerList is an implementation of listener list used to hold our listeners and
    // distribute firings.
    //
    private EventListenerList listenerList = new EventListenerList();

    //
    // allow Java clients to add or remove listeners
    public synchronized void addProxyListener( ProxyListener l ) {
        listenerList.add( ProxyListener.class, l );
    }

    public synchronized void removeProxyListener( ProxyListener l ) {
        listenerList.remove( ProxyListener.class, l );
    }

    //
    // implement MatlabEventAdaptor.fireMatlabEvent
    //
    public void fireMatlabEvent( EventObject eventObject ) {
        try {
            // Blocks while five callbacks are outstanding, and waiting callers are served in
            // arrival order. A permit comes back through matlabEventFinished, one per event, or
            // below if no listener takes the event.
            fConcurrentCallbackSemaphore.acquire();
            // Acquired a semaphore - released again by matlabEventFinished.
        } catch ( InterruptedException e ) {
            // TODO Alert user that notification may have been lost?
            Thread.currentThread().interrupt();
            // The interrupt flag is restored and the event never reaches any listener.
            return;
        }
        // getListeners returns a fresh array, so listeners may be added or removed while an event
        // is being fired.
        ProxyListener[] listeners = listenerList.getListeners( ProxyListener.class );
        // No listener means no matlabEventFinished call, so the permit is given back here.
        if ( listeners.length == 0 ) {
            fConcurrentCallbackSemaphore.release();
            return;
        }
        try {
            for ( int i = 0; i < listeners.length; i++ ) {

                listeners[i].proxyToMatlabObjectAdaptorEvent( eventObject );

            }
        } catch ( RuntimeException e ) {
            fConcurrentCallbackSemaphore.release();
            throw e;
        }
    }

    public void matlabEventFinished( RemoteEvent theRemoteEvent ) {
        fConcurrentCallbackSemaphore.release();
    }


    /**
     * Our listener interface. Any Matlab ProxyListener class should implement this interface
     */
    public interface ProxyListener extends EventListener {
        public void proxyToMatlabObjectAdaptorEvent( EventObject eventObject );
    }
}
