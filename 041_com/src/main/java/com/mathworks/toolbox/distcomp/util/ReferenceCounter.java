package com.mathworks.toolbox.distcomp.util;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps track of reference counting for an underlying mxArray, and
 * is responsible for memory management of that underyling mxArray. It is the
 * consumers responsibly to use free all memory handled by this class when not needed.
 *
 * The "Free Function" provided also needs to be able to do any memory management of the ReferenceCounter object.
 */
class ReferenceCounter<RealObj_T, Handle_T> {

    /**
     * List of Weak References pointing to handles.
     */
    private List<WeakReference<Handle_T>> fWeakRefsToHandles;
    
    /**
     * The real object for which this counter truly counts the references. Once no handles
     * are referencing it any more, we call the freeFctor on this object, and release
     * the reference.
     */
    private RealObj_T fRealObj;
    
    /**
     * A function that gets called when no more references point at an mxArray
     * handle pointing to the underlying mxArray.
     */
    private FreeFctor<RealObj_T> fFreeFctor;

    /**
     * No handles are registered yet, so freeHandle before any addHandle frees the object at once.
     */
    ReferenceCounter(final RealObj_T realObj, final FreeFctor<RealObj_T> freeFctor) {
        fWeakRefsToHandles = new LinkedList<WeakReference<Handle_T>>();
        fRealObj = realObj;
        fFreeFctor = freeFctor;
    }

    /**
     * Add a handle to the list of references being counted.
     */
    synchronized void addHandle(final Handle_T handle) {
        // Held weakly, so a handle that is garbage collected without freeHandle still stops
        // counting.
        fWeakRefsToHandles.add(new WeakReference<Handle_T>(handle));
    }

    /**
     * Indicate that this handle is being freed.
     */
    synchronized void freeHandle(final Handle_T handle) {
        // Stale entries are purged only here, not when handles are added.
        for (Iterator<WeakReference<Handle_T>> it = fWeakRefsToHandles.listIterator(0);
             it.hasNext();) {
            WeakReference<Handle_T> refToHandle = it.next();

            // Things can get garbage collected in the underlying list, but the "WeakReferences"
            // point at null.
            if (refToHandle.get() == null) {   // Remove if underlying object is in-fact null.
                it.remove();
            }

            // Remove this item from our list of references.
            if (refToHandle.get() == handle) {
                it.remove();
            }
        }

        // And now, if our list of reference Handles is empty, clean-up (invoke free
        // function to indicate clean-up).
        if (fWeakRefsToHandles.isEmpty()) {
            fFreeFctor.free(fRealObj);

            // After the call to the "free" function, there could be
            // other handles being added. However since we have removed the reference
            // to the object (so GC can get it), re-adding that reference is nonsensical.
            // So we kill any strong references to the real objet.
            // The objects pointed to by weak references can still be null.
            fRealObj = null;
        }
    }
}
