/*
 * Maps each registered remote object to a fresh ID and resolves IDs back to objects. Objects are
 * held only through weak references, so registration alone does not keep them alive. A lookup of a
 * collected object drops its stale entry and returns null.
 */
package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import java.lang.ref.WeakReference;
import java.rmi.Remote;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ExportedObjectRegistry implements ObjectRegistry {

    private static final String TAG = ExportedObjectRegistry.class.getSimpleName();

    /**
     * Synchronized so that registration, lookup and removal from several threads don't corrupt the
     * map.
     */
    private final Map<ID, WeakReference<Remote>> fExportedObjects =
        Collections.synchronizedMap( new HashMap<ID, WeakReference<Remote>>() );

    public ID register( Remote object ) {
        assert object != null : "Can not export null object";
        ID id = new ID();
        Log.LOGGER.fine( TAG + ": Registered object " + object + " with ID " + id );
        fExportedObjects.put( id, new WeakReference<Remote>( object ) );
        return id;
    }

    public Remote lookup( ID id ) {
        Log.LOGGER.finest( TAG + ": Looking up object with ID " + id );
        WeakReference<Remote> weakRef = fExportedObjects.get( id );
        if ( weakRef != null ) {
            Remote object = weakRef.get();
            // A cleared reference means the object was collected, so its entry is removed and the
            // null object is returned, just as for an unknown ID.
            if ( object == null ) {
                // Object has been GC'd! Remove from registry.
                Log.LOGGER.fine( TAG + ": Object " + id + " has been garbage collected - removing "
                             + "from registry." );
                unregister( id );
            }
            return object;
        } else {
            Log.LOGGER.fine( TAG + ": Failed to look up object with ID " + id );
            return null;
        }
    }

    public void unregister( ID id ) {
        Log.LOGGER.fine( TAG + ": Unregistering object with ID " + id );
        fExportedObjects.remove( id );
    }
}
