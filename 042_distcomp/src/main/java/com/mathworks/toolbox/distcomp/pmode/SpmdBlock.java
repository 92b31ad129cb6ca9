/*
 * Joins the communication buffers and the function buffers into one array that the transfer layer
 * can move as a single set through getByteBuffers and setByteBuffers. The two counts are kept so
 * getPreludeArgs can split the array back into its parts. The array is transient, so it travels
 * only through those accessors.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * SpmdBlock is used to send the body of an spmd block, encapsulated
 * within a function handle, to spmd-capable labs for execution.
 */
public class SpmdBlock extends SpmdExecutorCommand
        implements BufferTransferrable {

    private int fNumCommsBuffers;
    private int fNumFcnsBuffers;
    /**
     * Communication buffers come first, then function buffers. For example, 2 comms and 3 fcns
     * give comms at indices 0–1 and fcns at 2–4.
     */
    private transient ByteBufferHandle[] fCommsAndFcns;
    
    private Object fKeysToClear;
    
    public SpmdBlock(final ByteBufferHandle[] aCommsBuffers,
            final ByteBufferHandle[] aFcnsBuffers, final Object aKeysToClear) {
        fNumCommsBuffers = aCommsBuffers.length;
        fNumFcnsBuffers = aFcnsBuffers.length;
        ArrayList<ByteBufferHandle> allRegbufs = 
            new ArrayList<ByteBufferHandle>( Arrays.asList( aCommsBuffers ) );
        allRegbufs.addAll(Arrays.asList( aFcnsBuffers ) );
        fCommsAndFcns = allRegbufs.toArray(
                new ByteBufferHandle[fNumCommsBuffers + fNumFcnsBuffers]);
        
        fKeysToClear = aKeysToClear;
    }

    @Override
    public ByteBufferHandle[] getByteBuffers() {
        return fCommsAndFcns;
    }

    @Override
    public void setByteBuffers(ByteBufferHandle[] aNewBuffers) {
        // The replacement must keep the same order and length, because getPreludeArgs slices it
        // using the stored counts.
        fCommsAndFcns = aNewBuffers;
    }

    /**
     * Returns the block ID, the comms slice, the fcns slice and the keys to clear, in that order.
     */
    public Object[] getPreludeArgs(String aBlockID) {
        ByteBufferHandle[] commsBufs = 
            Arrays.copyOfRange( fCommsAndFcns, 0, fNumCommsBuffers);
        ByteBufferHandle[] fcnsBufs = 
            Arrays.copyOfRange( fCommsAndFcns,
                    fNumCommsBuffers,
                    fNumCommsBuffers + fNumFcnsBuffers );

        return new Object[] { aBlockID, commsBufs, fcnsBufs, fKeysToClear };
    }

}
