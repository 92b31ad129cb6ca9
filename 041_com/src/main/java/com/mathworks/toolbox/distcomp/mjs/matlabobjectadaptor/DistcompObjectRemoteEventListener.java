package com.mathworks.toolbox.distcomp.mjs.matlabobjectadaptor;

import com.mathworks.toolbox.distcomp.mjs.service.Exporter;

import java.rmi.server.ExportException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.export.ProxyAccessor;

/**
 * Remote listener that passes each incoming RemoteEvent on to every local MatlabEventAdaptor
 * currently registered.
 */
public class DistcompObjectRemoteEventListener implements RemoteEventListener, ProxyAccessor {

    private Exporter fExporter;

    // a collection of local listeners.
    private Set<MatlabEventAdaptor> fAdaptorSet =
            Collections.synchronizedSet( new HashSet<MatlabEventAdaptor>() );

    /** The exported proxy */
    private RemoteEventListener fProxy;

    /**
     * Construct a RemoteListener and export it.
     * 
     * @param exporter the exporter to use to export this event listener
     * @throws ExportException if the exporter is unable to export the object
     */
    public DistcompObjectRemoteEventListener( Exporter exporter )
        throws ExportException {
        fExporter = exporter;
        // The object is exported as soon as it is built, and remote sources reach it only through
        // the returned proxy. If export throws, no listener is created.
        fProxy = (RemoteEventListener)fExporter.export( this );
    }

    public void addEventAdaptor( MatlabEventAdaptor adaptor ) {
        fAdaptorSet.add( adaptor );
    }

    public void removeEventAdaptor( MatlabEventAdaptor adaptor ) {
        fAdaptorSet.remove( adaptor );
    }

    /**
     * Unexport the remote listener, even if there are pending or in-progress calls.
     */
    public synchronized void unexport() {
        // Unexport the remote listener
        if ( fProxy != null ) {
            PackageInfo.LOGGER.log( Level.FINER, this.getClass().getSimpleName() + ": unexporting " + fExporter );
            fExporter.unexport( true );
        }
        // Clearing fProxy makes a second call, such as the one from finalize, skip the exporter.
        // After this, getProxy returns null.
        fProxy = null;
    }

    /** {@inheritDoc} */
    public Object getProxy() {
        return fProxy;
    }

    public void notify( RemoteEvent theEvent ) {
        MatlabEventAdaptor[] copyOfAdaptorSet;
        // Iterating a synchronized set needs its lock, so a snapshot is taken under it. The
        // adaptors are then called without the lock held, so a callback may add or remove
        // adaptors.
        synchronized ( fAdaptorSet ) {
            copyOfAdaptorSet = fAdaptorSet.toArray( new MatlabEventAdaptor[fAdaptorSet.size()] );
        }
        for ( MatlabEventAdaptor anAdaptee : copyOfAdaptorSet ) {
            anAdaptee.fireMatlabEvent( theEvent );
        }
    }

    @Override
    protected void finalize() throws Throwable {
        PackageInfo.LOGGER.finest( this.getClass().getSimpleName() + " finalize started" );
        try {
            // Any Throwable from unexporting is only logged, and super.finalize still runs.
            unexport();
        } catch ( Throwable t ) {
            PackageInfo.LOGGER.log( Level.FINEST, this.getClass().getSimpleName()
                                                  + " Throwable during finalize.", t );
        } finally {
            super.finalize();
        }
    }
}
