package com.mathworks.toolbox.distcomp.util;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Reference counter
 * 
 * Reference Counter class can be used to track when the final handle to a real object has been freed.
 * 
 * This class holds a weak reference to all handles added to it, and upon the last handle being freed, 
 * calls the user specified free function.
 * 
 *
 */
class ReferenceCounter<RealObj_T,Handle_T> {

    private RealObj_T fRealObj;
    private FreeFctor<RealObj_T> fFreeFctor;

    /**
     * Handles are held weakly, so tracking does not keep them alive. The real object stays
     * strongly held until it is freed.
     */
    private List<WeakReference<Handle_T>> fWeakRefsToHandles = new LinkedList<WeakReference<Handle_T>> ();


    /**
     * Constructor
     * 
     * @param realObject
     * @param freeFctor
     */
    ReferenceCounter(RealObj_T realObject, FreeFctor<RealObj_T> freeFctor) {
        fRealObj = realObject;  //Assign object to a strong reference
        fFreeFctor = freeFctor;
    }

    /**
     * Method to track new proxies
     * 
     * @param aNewHandle
     */
    synchronized void addHandle(Handle_T aNewHandle) {
       
        WeakReference<Handle_T> weakRefToNewHandle = new WeakReference<Handle_T>(aNewHandle);
        // The same handle added twice is tracked twice.
        fWeakRefsToHandles.add(weakRefToNewHandle);
    }

    /**
     * Method to free a handle, possibly causing the real object to be freed
     * The handle to be currently freed is represented by aDeadHandle
     * 
     * @param aDeadHandle Pointer to the dead handle - must not be null
     */
    synchronized void freeHandle(Handle_T aDeadHandle) {

        // A single pass drops cleared references and every entry for the dead handle.
        Iterator<WeakReference<Handle_T>> nextFromList = fWeakRefsToHandles.listIterator(0);
        while (nextFromList.hasNext()) {
            WeakReference<Handle_T> curWeakRef = nextFromList.next();
            // Keep an eye out for stale references
            if(curWeakRef.get() == null) {
                nextFromList.remove();
            }
            if(curWeakRef.get() == aDeadHandle) {
                nextFromList.remove();
            }
        }
        
        // Check if this was the last handle to the object
        if (fWeakRefsToHandles.size() == 0) {
            // Runs once no tracked handle remains, then drops the strong reference to the real
            // object.
            fFreeFctor.free(fRealObj);
            fRealObj = null;
        }
    }
}
