package com.mathworks.toolbox.distcomp.distcompobjects;

import java.io.Serializable;
import java.rmi.MarshalledObject;

public class ListenerInfo implements Serializable {
    private MarshalledObject fListener;
    private long fEventID;
    private long fInterval;
    private MarshalledObject fHandback;
    
    /**
     * @param oneListener - marshalled object for a remote object that understands being an event listener.
     * @param eventID
     * @param interval
     * @param handback - marshalled object that will be sent back in event notification.
     */
    public ListenerInfo(MarshalledObject oneListener, long eventID, long interval, MarshalledObject handback) {
        this.fListener = oneListener;
        this.fEventID = eventID;
        this.fInterval = interval;
        this.fHandback = handback;
    }
    
    public MarshalledObject getListener() {
        return this.fListener;
    }
    
    public long getEventID() {
        return this.fEventID;
    }
    
    public long getInterval() {
        return this.fInterval;
    }
    
    public MarshalledObject getHandback() {
        return this.fHandback;
    }
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return (int) ((int) (getHashCode(this.fListener) ^ fEventID) ^ this.fInterval);
    }
    
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object otherObject) {
        if ( ! (otherObject instanceof ListenerInfo))
            return false;
        // Else:
        ListenerInfo other = (ListenerInfo) otherObject;
        if (this.hashCode() == other.hashCode() &&
                compareWithNulls(this.fListener, other.fListener) &&
                this.fEventID == other.fEventID &&
                this.fInterval == other.fInterval)
            return true;
        
        return false;
    }
    
    // The handback takes no part in equals or hashCode, so ListenerInfo objects
    // differing only in handback are treated as equal.
    
    private boolean compareWithNulls(Object one, Object two) {
        if (one == null && two == null) {
            return true;
        }
        if (one == null || two == null) {
            return false;
        }
        return one.equals(two);
    }
    
    private int getHashCode(Object one) {
        if (one == null) {
            return 0;
        }
        else {
            return one.hashCode();
        }
    }
    
    
}
