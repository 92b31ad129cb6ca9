/*
 * Builds a message holding a buffer of the requested size, on or off heap, and, when dispatched on
 * a lab, answers with an IoProfileDone carrying its sequence number, so the sender can time round
 * trips; the handle is exposed, replaced and freed through the buffer methods.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

/**
 * A message to measure IO.
 */
class IoProfileMessage extends MDispatchableCommand implements BufferTransferrable {
    /**
     * Transient, so Java serialization skips it; getByteBuffers and setByteBuffers expose and
     * replace it.
     */
    private transient ByteBufferHandle fBuf;
    
    public IoProfileMessage(final int numBytes, final boolean isDirect) {
        if ( isDirect ) {
            fBuf = ByteBufferHandle.allocateDirect(numBytes);
        } else {
            fBuf = ByteBufferHandle.allocate(numBytes);
        }
    }
    
    public ByteBufferHandle[] getByteBuffers() { 
    	fBuf.get();
    	return new ByteBufferHandle[]{ fBuf }; 
    }
    public void free() {fBuf.free(); }
    /**
     * Only the first element is kept, so the array must hold at least one handle.
     */
    public void setByteBuffers(final ByteBufferHandle[] buffers) { fBuf = buffers[0]; }

    public void dispatch(final ReturnGroup returnGroup, 
                         final Instance instance, 
                         final Session session) {
        // The reply holds just the sequence number, not the buffer.
        returnGroup.returnTo(instance, new IoProfileDone(getSequenceNumber()));
    }
}
