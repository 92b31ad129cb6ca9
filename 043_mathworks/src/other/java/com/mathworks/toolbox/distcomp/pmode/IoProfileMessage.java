/*
 * Ping payload for link profiling: holds a heap or direct buffer of the requested size, exposes it
 * through the buffer-transfer calls, and on dispatch at a lab replies with an IoProfileDone
 * carrying its sequence number so the reply matches this message.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

class IoProfileMessage extends MDispatchableCommand implements BufferTransferrable {
    /**
     * Transient, so the buffer travels through getByteBuffers and setByteBuffers rather than
     * ordinary serialization.
     */
    private transient ByteBufferHandle fBuf;
    
    public IoProfileMessage(final int numBytes, final boolean useDirectBuffer) {
        if (useDirectBuffer) {
            this.fBuf = ByteBufferHandle.allocateDirect(numBytes);
        } else {
            this.fBuf = ByteBufferHandle.allocate(numBytes);
        }
    }
    
    public ByteBufferHandle[] getByteBuffers() {
        fBuf.get();
        
        return new ByteBufferHandle[] { fBuf };
    }
    
  public void free() {
    fBuf.free();
  }

    public void setByteBuffers(ByteBufferHandle[] buffers){
        fBuf = buffers[0];
    }
    
    public void dispatch(ReturnGroup group, ProcessInstance dest, Session session) {
        group.returnTo(dest, new IoProfileDone(getSequenceNumber()));
    }
}
