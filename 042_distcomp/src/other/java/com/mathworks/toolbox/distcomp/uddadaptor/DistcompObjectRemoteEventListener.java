package com.mathworks.toolbox.distcomp.uddadaptor;

import com.mathworks.toolbox.distcomp.service.Exporter;

import java.rmi.server.ExportException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.export.ProxyAccessor;

/**
 * Listener for RemoteEvents coming over the networks.  This allows the objects
 * to be exported to another JVM so it can talk to them over the network.
 */
public class DistcompObjectRemoteEventListener implements RemoteEventListener,
                                                          ProxyAccessor {
    private Exporter fExporter;
    private RemoteEventListener fProxy;
    private Set<MatlabEventAdaptor> fAdaptorSet = 
        Collections.synchronizedSet(new HashSet<MatlabEventAdaptor>());

    public DistcompObjectRemoteEventListener(Exporter exporter) throws ExportException {
        // Export this object.
        fExporter = exporter;
        // Export happens in the constructor. fProxy is the stub other JVMs call, and a failed
        // export fails construction with ExportException.
        fProxy = (RemoteEventListener) fExporter.export(this);
    }
    
    // Adds an event adaptor to the list of adaptors that will receive RemoteEvents.
    public void addEventAdaptor(MatlabEventAdaptor eventAdaptor) {
        fAdaptorSet.add(eventAdaptor);
    }
    
    // Removes an event adaptor from the list of adaptors that will receive RemoteEvents.
    public void removeEventAdaptor(MatlabEventAdaptor eventAdaptor) {
        fAdaptorSet.remove(eventAdaptor);
    }
    
    /**
     * Synchronized so concurrent calls unexport at most once. Later calls find fProxy null and do
     * nothing.
     */
    public synchronized void unexport() {
        if (fProxy != null) {
            fExporter.unexport(true);
        }
        fProxy = null;
    }
    
    public Object getProxy() {
        return fProxy;
    }
    
    /**
     * The adaptor set is copied under its lock, and adaptors are fired outside it. Adding or
     * removing adaptors during delivery does not affect the event in flight.
     */
    public void notify(RemoteEvent event) {
        final MatlabEventAdaptor[] matlabEventAdaptors;
        // Need to synchronize here in case the collection is being updated
        // in another thread while we're converting it to an array.
        synchronized(fAdaptorSet) {
            matlabEventAdaptors = fAdaptorSet.toArray(
                new MatlabEventAdaptor[fAdaptorSet.size()]);
        }

        // Notify all MatlabEventAdaptors.
        for (MatlabEventAdaptor eventAdaptor : matlabEventAdaptors) {
            eventAdaptor.fireMatlabEvent(event);
        }
    }

    /**
     * Last-chance unexport. Any Throwable is only logged, and super.finalize always runs.
     */
    @Override
    protected void finalize() throws Throwable {
       PackageInfo.LOGGER.finest(getClass().getSimpleName() + " finalize started");
       try {
           unexport();
       } catch (Throwable t) {
           PackageInfo.LOGGER.log(Level.FINEST, getClass().getSimpleName() + 
               " Throwable during finalize.", t);
       } finally {
          super.finalize();
       }
    }
}
