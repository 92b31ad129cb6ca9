/*
 * Immutable, serializable record that pairs a worker's integer ID with its start time in
 * milliseconds. Both fields are final and set once in the constructor, and toString prints them.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver;

import java.io.Serializable;

public final class WorkerInfo implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /** The ID of the worker */
    private final int fID;
    
    /** The start time of the worker */
    private final long fStartTimeMillis;
    
    /**
     * Stores the arguments as given, without validation, so any id or time, including zero or
     * negative, is accepted.
     */
    public WorkerInfo(final int id,
                      final long startTimeMillis) {
        fID = id;
        fStartTimeMillis = startTimeMillis;
    }
    
    public int getID() {
        return fID;
    }

    public long getStartTimeMillis() {
        return fStartTimeMillis;
    }
    
    @Override
    public String toString() {
        return "WorkerInfo{" +
                "fID=" + fID +
                ", fStartTimeMillis=" + fStartTimeMillis +
                '}';
    }
}
