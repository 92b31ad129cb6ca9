/*
 * Exports itself through the given Exporter when built, so remote objects can call notify through
 * the returned proxy, and passes each incoming RemoteEvent to every registered MatlabEventAdaptor.
 * Adaptors sit in a synchronized set that other threads may change while events arrive. unexport
 * releases the export and clears the proxy, after which getProxy returns null; finalize calls
 * unexport as a fallback.
 */
package com.mathworks.toolbox.distcomp.mjs.uddadaptor;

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
 * This class is responsible for receiving event notifications from remote
 * distcomp objects.
 */
public class DistcompObjectRemoteEventListener implements RemoteEventListener, ProxyAccessor {
    private Exporter fExporter;
    private RemoteEventListener fProxy;
    /**
     * Being a set, an adaptor added twice still gets each event once, and a single remove drops
     * it.
     */
    private Set<MatlabEventAdaptor> fAdaptorSet = Collections.synchronizedSet( new HashSet<MatlabEventAdaptor>() );

    /** Creates a new instance of DistcompObjectRemoteEventListener */
    public DistcompObjectRemoteEventListener( Exporter exporter ) throws ExportException
    {
        fExporter = exporter;
        // The proxy is live from here, so events arriving before any addEventAdaptor reach no
        // adaptor.
        fProxy = ( RemoteEventListener ) fExporter.export( this );
    }

    /**
     * Add an event adaptor to this listener.
     *
     * @param adaptor The adaptor to add.
     */
    public void addEventAdaptor( MatlabEventAdaptor adaptor )
    {
        fAdaptorSet.add( adaptor );
    }

    /**
     * Remove an event adaptor from this listener.
     *
     * @param adaptor The adaptor to remove.
     */
    public void removeEventAdaptor( MatlabEventAdaptor adaptor )
    {
        fAdaptorSet.remove( adaptor );
    }


    /** Unexports this listener */
    public synchronized void unexport()
    {
        // The null check means repeated calls unexport through the Exporter only once.
        if( fProxy != null ) {
            PackageInfo.LOGGER.log( Level.FINER, this.getClass().getSimpleName() + ": unexporting " + fExporter );
            fExporter.unexport( true );
        }

        fProxy = null;
    }

    //-------------------------------------------------------------------------
    // Inherited
    //-------------------------------------------------------------------------

    public Object getProxy() 
    {
        return fProxy;
    }
    
    //-------------------------------------------------------------------------
    // Interfaces
    //-------------------------------------------------------------------------
    
    @Override
    public void notify( RemoteEvent evt )
    {
        MatlabEventAdaptor[] tempAdaptorHolder;
        synchronized( fAdaptorSet ) {
            // The snapshot is taken under the set's own lock so toArray is not disturbed by
            // concurrent add or remove.
            tempAdaptorHolder = fAdaptorSet.toArray( new MatlabEventAdaptor[ fAdaptorSet.size() ] );
        }

        // Adaptors run outside the lock, so a slow adaptor does not block add or remove, and an
        // adaptor may remove itself.
        for( MatlabEventAdaptor adaptor : tempAdaptorHolder ) {
            adaptor.fireMatlabEvent( evt );
        }
    }
    
    @Override
    protected void finalize() throws Throwable
    {
        PackageInfo.LOGGER.finest( this.getClass().getSimpleName() + " finalize started" );
        // Failures are only logged, and the finally block still runs the superclass finalizer.
        try {
            unexport();
        } catch ( Throwable t ) {
            PackageInfo.LOGGER.log( Level.FINEST, this.getClass().getSimpleName() + " Throwable during finalize.", t );
        } finally {
            super.finalize();
        }
    }
    
}
