/*
 * Maps newly created IDs to weakly held remote objects, so an exported object can be found by ID
 * without the registry keeping it alive. register stores a new ID, lookup resolves it and drops
 * entries whose object has been collected, and unregister removes an entry. All three go through
 * one synchronized map, so they can be called from different threads.
 */
package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import java.lang.ref.WeakReference;
import java.rmi.Remote;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A class which allows objects to be registered and retrieved using
 * an instance of {@link ObjectRegistry.ID}.
 *
 * <p> This uses weak references so that registered objects can still be
 * garbage collected.</p>
 */
public final class ExportedObjectRegistry implements ObjectRegistry {
    private static final String TAG = ExportedObjectRegistry.class.getSimpleName();

    private final Map<ID, WeakReference<Remote>> fExportedObjects =
        Collections.synchronizedMap(new HashMap<ID, WeakReference<Remote>>());
    
    /** {@inheritDoc} */
    @Override
    public ID register(final Remote remote) {
        // The check runs only when assertions are enabled; otherwise a null would be stored and
        // later look like a collected object.
        assert remote != null : "Can not export null object";
        final ID id = new ID();
        Log.LOGGER.fine(TAG + ": Registered object " + remote + " with ID " + id);
        fExportedObjects.put(id, new WeakReference<Remote>(remote));
        return id;
    }
    
    /** {@inheritDoc} */
    @Override
    public Remote lookup(final ID id) {
        Log.LOGGER.fine(TAG + ": Looking up object with ID " + id);
        final WeakReference<Remote> remoteReference = fExportedObjects.get(id);
        if (remoteReference != null) {
            final Remote remote = remoteReference.get();
            if (remote == null) {
                Log.LOGGER.fine(TAG + ": " + "Object " + id +
                                " has been garbage collected - removing from registry.");
                // A cleared reference means the object was collected, so the stale entry is
                // removed and the caller gets null, the same result as an unknown ID.
                unregister(id);
            }
            return remote;
        } else {
            Log.LOGGER.fine(TAG + ": Failed to look up object with ID " + id);
            return null;
        }
    }  
    
    /** {@inheritDoc} */
    @Override
    public void unregister(final ID id) {
        Log.LOGGER.fine(TAG + ": Unregistering object with ID " + id);
        fExportedObjects.remove(id);
    }
}
