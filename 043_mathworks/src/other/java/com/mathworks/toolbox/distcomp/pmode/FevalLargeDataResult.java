package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

/**
 * The result travels as byte buffers through BufferHelper; the parent result always mirrors what
 * the helper holds.
 */
public class FevalLargeDataResult extends FevalResult implements BufferTransferrable {
    private BufferHelper fResults;

    /**
     * {@inheritDoc}
     */
    @Override
    public ByteBufferHandle[] getByteBuffers() {
        return fResults.getByteBuffers();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setByteBuffers(final ByteBufferHandle[] buffers) {
        // BufferHelper processes an array of buffers
        // and sets object fields as required.
        // We then transfer this result to the fResult parent field
        fResults.setByteBuffers(buffers);
        // Without this the parent would keep the result from before the buffers arrived.
        setResult(fResults.getAll());
    }
    
    public FevalLargeDataResult(int pId, Object pResults, int pNlhs, long pEvalDuration) {
        // Null goes to the parent here; the real result is set below once wrapped.
        super(pId, null, pNlhs, pEvalDuration);
        
        // Wrap this result in a BufferHelper and transfer the result to the fResult parent field.
        // The BufferHelper will be reused later when setting transferred ByteBuffers into place.
        fResults = new BufferHelper(pResults);
        setResult(fResults.getAll());
    }

    public void dispose() {
        ByteBufferHandle[] buffers = getByteBuffers();

        // Frees every handle the helper reports.
        for (ByteBufferHandle buffer : buffers) {
            buffer.free();
        }
    }
}
