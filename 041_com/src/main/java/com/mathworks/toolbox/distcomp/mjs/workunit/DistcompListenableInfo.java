package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.workunit.events.DistcompEventListenerFactory;

import java.io.Serializable;
import java.util.Arrays;

/**
 * General class to back up listenable information.
 * NB serializing this class may be flagged unsafe for the time being
 * since the listener infos field and the factory value are serialised
 */
public abstract class DistcompListenableInfo
    implements Serializable {
    /**
     * The serial version UID for this class.
     */
    private static final long serialVersionUID = 3096135949957613120L;

    /**
     * List of listener info.
     */
    protected ListenerInfo[] fListenerInfo;

    /**
     * The listener factory.
     */
    private DistcompEventListenerFactory fListenerFactory;

    /**
     * Create a new DistcompListenableInfo
     */
    protected DistcompListenableInfo() {
    }

    /**
     * Create a new DistcompListenableInfo with the supplied details
     *
     * @param listenerInfo
     *      the listener info
     */
    protected DistcompListenableInfo(final ListenerInfo[] listenerInfo) {
        // Shallow copy: later changes to the caller's array are not seen, but the ListenerInfo
        // elements are shared. Null stays null rather than becoming an empty array.
        fListenerInfo = listenerInfo == null ? null : Arrays.copyOf(listenerInfo, listenerInfo.length);
    }
 
    /**
     * Create a new DistcompListenableInfo with the supplied details
     * 
     * @param factory a factory for the listener
     */
    protected DistcompListenableInfo(final DistcompEventListenerFactory factory) {
        // With this constructor fListenerInfo stays null.
        fListenerFactory = factory;
    }
    
    /**
     * @return a copy of the listener info array.
     */
    public ListenerInfo[] getListenerInfo() {
        // Callers get their own array, so replacing entries does not affect this object. The
        // ListenerInfo elements themselves are still shared.
        return fListenerInfo == null ? null : Arrays.copyOf(fListenerInfo, fListenerInfo.length);
    }

    /**
     * Sets the ListenerInfo
     * @param listenerInfo a new reference to an array of listener info
     */
    public void setListenerInfo(final ListenerInfo[] listenerInfo) {
        // Copied for the same reason as in the constructor. Null clears the array.
        fListenerInfo = listenerInfo == null ? null : Arrays.copyOf(listenerInfo, listenerInfo.length);
    }

    /**
     * @return fListenerFactory
     */
    public DistcompEventListenerFactory getListenerFactory() {
        // Returns the stored factory itself, not a copy. It is null unless the factory constructor
        // was used.
        return fListenerFactory;
    }

}
