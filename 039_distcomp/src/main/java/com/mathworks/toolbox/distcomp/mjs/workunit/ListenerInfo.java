package com.mathworks.toolbox.distcomp.mjs.workunit;

import java.io.Serializable;
import java.rmi.MarshalledObject;

/** 
 * Immutable class containing information describing a listener.
 * This is contained within a WorkUnitInfo.
 */
public class ListenerInfo implements Serializable {
    
    private static final long serialVersionUID = -4354547820520494375L;
    
    private MarshalledObject fListener;
    private long fEventID;
    private long fInterval;
    private MarshalledObject fHandback;
    
    /**
     * Constructs a listener information object.
     * @param listener the listener, as a <code>MarshalledObject</code>
     * @param eventID the ID of the event interested in
     * @param interval the interval between batches of events
     * @param handback an additional object to return to the listener
     */
    public ListenerInfo(final MarshalledObject listener, final long eventID, final long interval, final MarshalledObject handback) {
        fListener = listener;
        fEventID = eventID;
        fInterval = interval;
        fHandback = handback;
    }
    
    /**
     * Retrieves the listener object.
     * @return the listener
     */
    public MarshalledObject getListener() {
        return fListener;
    }
    
    /**
     * Retrieves the event identifier.
     * @return the event ID
     */
    public long getEventID() {
        return fEventID;
    }
    
    /**
     * Retrieves the interval between batches of events.
     * @return the interval
     */
    public long getInterval() {
        return fInterval;
    }
    
    /**
     * Retrieves the handback object.
     * @return the handback
     */
    public MarshalledObject getHandback() {
        return fHandback;
    }
    
    @Override
    public int hashCode() {
        // The handback is left out, matching equals. The listener hash is XORed with eventID, cut
        // to int, then XORed with interval and cut to int again, so only the low 32 bits of each
        // long count.
        return (int)((int)(getHashCode(fListener) ^ fEventID) ^ fInterval);
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof ListenerInfo)) {
            return false;
        }
        final ListenerInfo info = (ListenerInfo)obj;

        // Comparing hash codes first is only a quick rejection. Two infos that differ only in
        // handback are equal.
        if (hashCode() == info.hashCode() &&
            compareWithNulls(fListener, info.fListener) && fEventID == info.fEventID && fInterval == info.fInterval) {
            return true;
        }
        return false;
    }

    /**
     * Null-safe equality: two nulls are equal, and null never equals a non-null object.
     */
    private boolean compareWithNulls(final Object obj1, final Object obj2) {
        if (obj1 == null && obj2 == null) {
            return true;
        } else if (obj1 == null || obj2 == null) {
            return false;
        }
        return obj1.equals(obj2);
    }

    /**
     * A null listener hashes as 0.
     */
    private int getHashCode(final Object obj) {
        if (obj == null) {
            return 0;
        } else {
            return obj.hashCode();
        }
    }
    
}
