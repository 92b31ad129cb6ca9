package com.mathworks.toolbox.distcomp.mjs.uddadaptor;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.EventListener;
import java.util.concurrent.Semaphore;

import javax.swing.event.EventListenerList;

import net.jini.core.event.RemoteEvent;

/**
 * Forwards remote events to registered ProxyListeners, limiting the number
 * of concurrent callbacks.
 */
public class ProxyToUddAdaptor implements MatlabEventAdaptor, Serializable
{
    /**
    * Constructor for ProxyToUddAdaptor.
    */
    public ProxyToUddAdaptor() throws RemoteException
    {
    }
    //Adding a semaphore to control events per proxy object
    private Semaphore fConcurrentCallbackSemaphore = new Semaphore(MAX_CONCURRENT_CALLBACKS, true);
    /**
     * Read as each instance is created, so changing it affects only adaptors built afterwards.
     * With 5, five events can be dispatched without a matching matlabEventFinished; a sixth waits.
     * The semaphore is fair, so waiting events get permits in arrival order.
     */
    public static int MAX_CONCURRENT_CALLBACKS = 5;
    

    private static final long serialVersionUID = -216900009638065189L;
	/**
	 * fListenerList is a collection of objects that implement the ProxyListener
	 * interface defined in this class. This list will be traversed and the
	 * proxyToUddAdaptorEvent() method will be called for each registered
	 * ProxyListener every time an event arrives.
	 */
	private EventListenerList fListenerList = new EventListenerList();

	//*****************************************************************************
	// The following section deals with the ProxyListener
	// interface functionality.
	//*****************************************************************************

	/** A thread safe way of adding a class implementing ProxyListener */
	public synchronized void addProxyListener(ProxyListener listener)
	{
		// EventListenerList.getListeners returns a fresh array, so firing can traverse it without
		// this lock.
		fListenerList.add(ProxyListener.class, listener);
	}

	/** A thread safe way of removing a class implementing ProxyListener */
	public synchronized void removeProxyListener(ProxyListener listener)
	{
		fListenerList.remove(ProxyListener.class, listener);
	}

    /** Implemented by classes that respond to events forwarded by this adaptor. */
    public interface ProxyListener extends EventListener
    {
        public void proxyToUddAdaptorEvent(RemoteEvent evt);
    }
    
    /**Traverse fListenerList and call proxyToUddAdaptorEvent(evt) for each item in the list.*/
    @Override
    public void fireMatlabEvent(RemoteEvent evt)
    {
        //Wait for the semaphore here; it is released in matlabEventFinished
        
        try {
            // Blocks the notifying thread until a permit is free. Each permit taken here is
            // returned by one matlabEventFinished call, or below if no listener takes the event.
            fConcurrentCallbackSemaphore.acquire();
        } catch (InterruptedException e1) {
            // An interrupted wait drops the event without taking a permit, so no
            // matlabEventFinished call should follow for it.
            return;
        }
        
        ProxyListener[] listenerArray = fListenerList.getListeners( ProxyListener.class );
        // No listener means no matlabEventFinished call, so the permit is given back here.
        if (listenerArray.length == 0) {
            fConcurrentCallbackSemaphore.release();
            return;
        }
        try {
            for (int i = 0; i < listenerArray.length; i++) {
                listenerArray[i].proxyToUddAdaptorEvent(evt);
            }
        } catch (RuntimeException e) {
            fConcurrentCallbackSemaphore.release();
            throw e;
        }
    }
    
    /**Release a semaphore
     * @param evt from MATLAB to release waiting thread
     * */
    public void matlabEventFinished(RemoteEvent evt)
    {
    	
    	// No check ties this to an earlier acquire. Every call adds a permit, so extra calls raise
    	// the limit above MAX_CONCURRENT_CALLBACKS.
    	fConcurrentCallbackSemaphore.release();
    }
}
