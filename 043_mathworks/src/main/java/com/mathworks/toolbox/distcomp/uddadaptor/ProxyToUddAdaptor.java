package com.mathworks.toolbox.distcomp.uddadaptor;

import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;
import com.mathworks.toolbox.distcomp.workunit.DistcompListenableAccess;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.EventListener;
import java.util.concurrent.Semaphore;

import javax.swing.event.EventListenerList;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

/**
 * The ProxyToUddAdaptor provides a generic interface into the UDD
 * which can be used by all MATLAB Distributed Computing Server proxy objects.
 *
 * Note that only one such adaptor is ever created per MATLAB process
 * instance, and that it essentially acts as a giant switch from
 * the real objects to the UDD callbacks - one such object receives 
 * all remote notifications and forwards them on to the registered
 * ProxyListeners.
 *
 */

public class ProxyToUddAdaptor implements MatlabEventAdaptor, Serializable {
    
    private DistcompObjectRemoteEventListener    fRemoteEventListener;

    private Semaphore fConcurrentCallbackSemaphore = new Semaphore( MAX_CONCURRENT_CALLBACKS, true );
    
    private ProxyToUddAdaptor() throws RemoteException{
        // Create a remote event listener
        fRemoteEventListener = new DistcompObjectRemoteEventListener(this);
    }
    
    private static ProxyToUddAdaptor sSingletonInstance;

    public static synchronized ProxyToUddAdaptor getInstance() throws RemoteException {
        
        if (sSingletonInstance == null) {
            sSingletonInstance = new ProxyToUddAdaptor();
        }
        
        return sSingletonInstance;
    }
    
    /**
     * Provide a simple interface for attaching this to a DistcompListenable object
     * @param listenable The remote object to listen to
     * @param uuid The ids of the objects to listen to
     * @throws RemoteException
     */
    public synchronized void attachToListenableObject(DistcompListenableAccess listenable, Uuid[] uuid) throws  RemoteException  {
        RemoteEventListener[] proxyArray = new RemoteEventListener[1];
        proxyArray[0] = (RemoteEventListener) fRemoteEventListener.getProxy();
        
        long[] one = { 0 };
        long[] two = { 0 };
        MarshalledObject[] objs = new MarshalledObject[1];
        
        listenable.addEventListener(uuid, proxyArray, one, two, objs);
    }
    
    
    public ListenerInfo[] createListenerInfoArrayForAllEvents() throws IOException {
        ListenerInfo[] listenerInfo = new ListenerInfo[1];
        // Just listen for all events.
        listenerInfo[0] = new ListenerInfo(new MarshalledObject<RemoteEventListener>( (RemoteEventListener) fRemoteEventListener.getProxy()), 0, 0, null);
        return listenerInfo;
    }
    
    public synchronized void detachFromListenableObject(DistcompListenableAccess listenable, Uuid[] uuid)  throws RemoteException {
        RemoteEventListener[] proxyArray = new RemoteEventListener[1];
        proxyArray[0] = (RemoteEventListener) fRemoteEventListener.getProxy();
        
        listenable.removeEventListener(uuid,proxyArray) ;
    }
    
    public static final String EVENT_NAME = "proxyToUddAdaptorEvent";

    public static interface ProxyListener extends EventListener {
        public void proxyToUddAdaptorEvent ( RemoteEvent theEvent );
    }
    
    // The event list.
    private EventListenerList listenerList = new EventListenerList();
    
    public synchronized void addProxyListener ( ProxyListener aListener ) {
        listenerList.add( ProxyListener.class, aListener );
    }
    
    public synchronized void removeProxyListener ( ProxyListener aListener ) {
        listenerList.remove( ProxyListener.class, aListener );
    }
    
   
    public static int MAX_CONCURRENT_CALLBACKS = 5;
    
    /**
     * This is the key method where Jini RemoteEvents go immediately after being
     * received through the DistcompObjectRemoteEventListener. The permit taken
     * here is given back by matlabEventFinished, or here if no listener takes the event.
     *
     * @param theEvent The Jini Remote Event object containing event information
     */
    public void fireMatlabEvent (RemoteEvent theEvent) {
        try {
            fConcurrentCallbackSemaphore.acquire();
        } catch (InterruptedException ex) {
            return;
        }
        // Guaranteed non-null array
        ProxyListener[] listeners = listenerList.getListeners( ProxyListener.class );
        if (listeners.length == 0) {
            fConcurrentCallbackSemaphore.release();
            return;
        }
        
        try {
            for (ProxyListener l : listeners) {
                l.proxyToUddAdaptorEvent(theEvent);
            }
        } catch (RuntimeException ex) {
            fConcurrentCallbackSemaphore.release();
            throw ex;
        }
    }
    
    public void matlabEventFinished (RemoteEvent theEvent) {
        fConcurrentCallbackSemaphore.release();
    }

}
