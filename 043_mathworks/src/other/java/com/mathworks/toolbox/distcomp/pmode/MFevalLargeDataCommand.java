/*
 * Variant of MFevalCommand whose arguments live in a BufferHelper rather than the base field, so
 * they can be exchanged as byte buffers for transfer. The base constructor receives null
 * arguments, getInputArguments reads from the helper instead, and results come back as
 * FevalLargeDataResult.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

public final class MFevalLargeDataCommand extends MFevalCommand implements
        BufferTransferrable {

    private BufferHelper fBufHelper;
    
    public MFevalLargeDataCommand(String function,
            Object[] inputArguments, final int nlhs) {
        // The base field stays null; dispatch gets the arguments through the overridden
        // getInputArguments.
        super(function, null, nlhs);
        fBufHelper = new BufferHelper(inputArguments);
    }
    
    public MFevalLargeDataCommand(String function,
            Object[] inputArguments, final int nlhs,
            ConsoleOutput consoleOutput) {
        super(function, null, nlhs, consoleOutput);
        fBufHelper = new BufferHelper(inputArguments);
    }
    
    public void setByteBuffers(ByteBufferHandle[] handles) {
        fBufHelper.setByteBuffers(handles);
    }

    public ByteBufferHandle[] getByteBuffers() {
        return fBufHelper.getByteBuffers();
    }
    
    @Override
    protected FevalResult buildResult(int exitStatus, Object returnObject,
            int nlhs, long sequenceNumber) {
        return new FevalLargeDataResult(exitStatus, returnObject, nlhs, sequenceNumber);
    }
    
    @Override
    protected Object[] getInputArguments() {
        return fBufHelper.getAll();
    }
    
}
