package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

/*
 * A simple class used to hold data related to a parallel command that has been queued for
 * execution but not yet run.
 *
 */
class PendingInterval {
    /**
     * All fields are final. The constructor takes tag, data, type, which is not the field order.
     */
    public final int fTag;
    public final IntervalType fType;
    public final ByteBufferHandle fData;
     
    /**
     * Creates a holder for the given tag, data and interval type.
     */
    public PendingInterval(int tag, ByteBufferHandle data, IntervalType type) {
        fTag = tag;
        fType = type;
        fData = data;
    }
}
