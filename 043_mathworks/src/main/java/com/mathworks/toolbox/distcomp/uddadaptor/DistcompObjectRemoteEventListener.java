package com.mathworks.toolbox.distcomp.uddadaptor;

import com.mathworks.toolbox.distcomp.service.ServerExporter;
import com.mathworks.toolbox.distcomp.util.MCRShutdownHandler;

import java.rmi.RemoteException;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.export.Exporter;
import net.jini.export.ProxyAccessor;

/**
 * A remote listener that is intended for use with Distcomp Objects that inherit
 * from DistcompListenable. An exported, proxied version of this class is handed
 * to the remote service. When an event is fired on the remote service, this
 * object's notify method is called, which in turn forwards the event to the
 * MatlabEventAdaptor.
 */

public class DistcompObjectRemoteEventListener implements RemoteEventListener, ProxyAccessor {
    private Exporter fExporter;
    private RemoteEventListener fProxy;
    private MatlabEventAdaptor fAdaptor;
    
    /**
     * Create a distcomp remote event listener. When this method is called, the object is
     * created and then exported using a JRMP exporter. The proxy for the
     * exported object is kept and returned by getProxy.
     * @throws RemoteException 
     * @see ProxyAccessor
     */
    public DistcompObjectRemoteEventListener (MatlabEventAdaptor adaptor) throws RemoteException {
        fAdaptor = adaptor;
        fExporter = ServerExporter.createJrmpExporter();
        fProxy = (RemoteEventListener) fExporter.export(this);
        addShutdownHook(this);
    }
    
    public DistcompObjectRemoteEventListener (MatlabEventAdaptor adaptor, Exporter exporter) throws RemoteException {
        fAdaptor = adaptor;
        fExporter = exporter;
        fProxy = (RemoteEventListener) fExporter.export(this);
        addShutdownHook(this);
    }
    
    private void addShutdownHook(final DistcompObjectRemoteEventListener mdces) {
        MCRShutdownHandler.addShutdownHookForCurrentMCR(new Thread() {
                public void run() {
                    mdces.unexport();
                }
            });
    }
    
    private synchronized void unexport() {
        if(fProxy != null) {
            // Force the exported RMI server to be unexported.
            fExporter.unexport(true);
        }
        fProxy = null;
    }
    
    public Object getProxy() {
        return fProxy;
    }
    
    // Jini Remote Event listener method implementation
    public void notify(RemoteEvent theEvent) throws RemoteException {
        fAdaptor.fireMatlabEvent(theEvent);
    }
    
    @Override
    protected void finalize() {
        try {
            unexport();
        } catch (Throwable t){}
    }
}
