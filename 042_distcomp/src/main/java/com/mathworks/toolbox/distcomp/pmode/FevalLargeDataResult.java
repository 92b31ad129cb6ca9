package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

/**
 * The Feval result containing large data (one or more ByteBufferHandles).
 */
public class FevalLargeDataResult extends FevalResult implements BufferTransferrable {
    
    /**
     * Holds the result as byte buffers. The parent's result is always fResults.getAll(), never the
     * raw object.
     */
    private BufferHelper fResults;

    public ByteBufferHandle[] getByteBuffers() {
        return fResults.getByteBuffers();
    }

    public void setByteBuffers(ByteBufferHandle[] byteBuffers) {
        fResults.setByteBuffers(byteBuffers);
        // re-set the result now that we have handles in-place of the actual data.
        setResult(fResults.getAll());
    }
    
    
    /**
     * Constructor for the large data case
     * @param exceptionOrNull as per parent constructor
     * @param result the result data to be held in buffers
     * @param nlhs as per parent constructor
     * @param originalSequenceNumber as per parent constructor
     */
    public FevalLargeDataResult(Exception exceptionOrNull, Object result, int nlhs,
            long originalSequenceNumber) {
        // null is passed so the parent never holds the raw result; the result is set below from
        // the helper.
        super(exceptionOrNull, null, nlhs, originalSequenceNumber);
        
        fResults = new BufferHelper(result);
        
        // the result is taken from the buffer helper rather than passed to the parent
        setResult(fResults.getAll());
    }
    
    /**
     * Frees every handle currently held by the helper, including any installed by setByteBuffers.
     */
    @Override
    public void dispose() {
        for (ByteBufferHandle handle : getByteBuffers()) {
            handle.free();
        }
    }

}
