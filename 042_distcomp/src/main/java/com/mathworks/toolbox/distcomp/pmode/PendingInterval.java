package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

/**
 * Classes that has information about intervals pending to be handled. It contains
 * the tag, data and type of interval to be executed.
 */
class PendingInterval
{
    public final int fTag;                      // Interval tag
    public final IntervalType fType;            // Interval type
    /**
     * The array is stored as given, not copied. Whoever holds this object owns the buffers until
     * they are sent or freed.
     */
    public final ByteBufferHandle[] fData;      // Interval data

    /**
     * Creates a new PendingInterval object.
     */
    PendingInterval( int tag, ByteBufferHandle[] data, IntervalType type)
    {
        this.fTag = tag;
        this.fType = type;
        this.fData = data;
    }

    /**
     * Frees all the byte buffer data for this object.
     */
    void freeBuffers()
    {
        // Used when the interval will never be sent. Once an interval is sent, sendInterval frees
        // the buffers instead.
        ByteBufferHandle.freeBuffers(fData);
    }
}
