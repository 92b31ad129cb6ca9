package com.mathworks.toolbox.distcomp.uddadaptor;

import com.mathworks.toolbox.distcomp.service.Exporter;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.export.ProxyAccessor;

/**
 * This is a remote listener that handles events produced by
 * Distcomp objects and passes them on the to MatlabEventAdaptors that are
 * currently interested in them.
 */
public class DistcompObjectRemoteEventListener implements RemoteEventListener, ProxyAccessor {
    //Fields
    private Exporter fExporter;
    private RemoteEventListener fProxy;
    /**
     * In a synchronized set, add and remove are safe from any thread, but iteration must hold the
     * set's lock, as notify does. Field initializers run before the constructor body, so the set
     * exists before export makes this listener callable.
     */
    private Set<MatlabEventAdaptor> fAdaptorSet = Collections.synchronizedSet(new HashSet<MatlabEventAdaptor>());

    /**
     * Construct a new DistcompObjectRemoteEventListener.
     * 
     * @param exporter The exporter to export this listener with.
     * @throws RemoteException 
     */
    public DistcompObjectRemoteEventListener(Exporter exporter) throws RemoteException {
        fExporter = exporter;
        fProxy = (RemoteEventListener) fExporter.export(this);
    }

    /**
     * Add an event adaptor to the set of adaptors to fire events to.
     * 
     * @param adaptor The MatLab event adaptor to add.
     */
    public void addEventAdaptor( MatlabEventAdaptor adaptor ) {
        fAdaptorSet.add(adaptor);
    }
    
    /**
     * Remove an event adaptor from the set of adaptors to fire events to.
     * 
     * @param adaptor The Matlab event adaptor to remove.
     */
    public void removeEventAdaptor( MatlabEventAdaptor adaptor ) {
        fAdaptorSet.remove(adaptor);
    }
    
    /**
     * Unexports this DistcompObjectRemoteEventListener so that it no longer
     * listens to or handles events.
     */
    public synchronized void unexport() {
        // The method is synchronized and checks for null, so a second call, including one from
        // finalize, does not unexport again.
        if(fProxy != null) {
                fExporter.unexport(true);
        }
        fProxy = null;
    }
    
    /**
     * Returns the object to be exported for this remote event. This is done by
     * the Exporter object that is given to this object for their exporting.
     */
    public Object getProxy() {
        // Null after unexport.
        return fProxy;
    }
    
    /**
     * The impl of RemoteEventListener.notify().
     * This is a remote object so this could occur in any client or service
     * implementation. Therefore find all of the Matlab event adaptors that are
     * relevant and actually do the notification.
     */
    @Override
    public void notify(RemoteEvent evt) {
       // Deal with the fact that this set can be changed concurrently.
       final MatlabEventAdaptor[] adaptors;
       synchronized(fAdaptorSet) {
    	   // Copy under the set's lock, then deliver outside it. A slow adaptor then does not
    	   // block add and remove, and changes made during delivery cannot disturb the loop.
    	   adaptors = fAdaptorSet.toArray(new MatlabEventAdaptor[fAdaptorSet.size()]);
       }
       
       // Deliver the event to each MatlabEventAdaptor for delivery to the user.
        for(MatlabEventAdaptor adaptor : adaptors) {                
            // A runtime exception from one adaptor propagates to the caller, and the adaptors
            // after it are skipped.
            adaptor.fireMatlabEvent(evt);
        }
    }
    
    /*
     * Called by GC prior to finalisation - release the proxy & stop listening for events
     */
    @Override
    protected void finalize() {
        try {
            // There is no caller to report to during finalisation, so any failure is dropped.
            unexport();
        } catch(Throwable t) {
            // Ignore any failure while unexporting during finalisation.
        }
    }
}
