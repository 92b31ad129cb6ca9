package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

/**
 * The SpmdBlock class defines an object that is sent from the client,
 * to each lab in a parallel.job, to execute the code within an SPMD block.
 */
public class SpmdBlock extends SpmdExecutorCommand implements BufferTransferrable {
    /**
     * Transient, so the buffers are not written with the object's serialized state; they are
     * handed over through getByteBuffers and setByteBuffers.
     */
    private transient ByteBufferHandle[] fCommsAndFcns;
    private Object fKeysToClear;
    
    public SpmdBlock( final ByteBufferHandle aCommsHandle, final ByteBufferHandle aFcnsHandle, Object keys ) {
        // Index 0 is the comms handle and index 1 the functions handle; getPreludeArgs relies on
        // this order.
        fCommsAndFcns = new ByteBufferHandle[] { aCommsHandle, aFcnsHandle };
        fKeysToClear = keys;
    }

    public ByteBufferHandle[] getByteBuffers() {
        return fCommsAndFcns;
    }    

    public void setByteBuffers( ByteBufferHandle[] aCommsAndFcns ) {
        fCommsAndFcns = aCommsAndFcns;
    }
    
    public Object[] getPreludeArgs( String aEvalCommandString ) {
        // Argument order: command string, comms handle, functions handle, keys to clear.
        return new Object[] { aEvalCommandString, fCommsAndFcns[0], fCommsAndFcns[1], fKeysToClear };
    }

}
