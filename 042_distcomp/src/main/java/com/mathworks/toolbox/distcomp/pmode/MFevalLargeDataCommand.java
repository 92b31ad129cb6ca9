/*
 * An feval command that keeps its input arguments in a BufferHelper and exposes them as
 * byte-buffer handles through setByteBuffers and getByteBuffers. The parent's dispatch still runs
 * the feval, but it takes the arguments from the helper through getInputArguments, and results are
 * built as FevalLargeDataResult.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

public final class MFevalLargeDataCommand extends MFevalCommand 
                                          implements BufferTransferrable {
    
    private BufferHelper fBufHelper;
    
    public MFevalLargeDataCommand(String function, Object[] inputArguments, 
                                  int nlhs) {
        // The parent gets null, so its own argument field goes unused and the arguments live only
        // in the helper.
        super(function, null, nlhs);
        fBufHelper = new BufferHelper(inputArguments);
    }

    public MFevalLargeDataCommand(String function, Object[] inputArguments,
                                  int nlhs, ConsoleOutput consoleOutput) {
        super(function, null, nlhs, consoleOutput);
        fBufHelper = new BufferHelper(inputArguments);
    }

    @Override
    public void setByteBuffers(ByteBufferHandle[] buffers) {
        fBufHelper.setByteBuffers(buffers);
    }
    
    @Override
    public ByteBufferHandle[] getByteBuffers() {
        return fBufHelper.getByteBuffers();
    }
    
    @Override
    protected FevalResult buildResult(Exception exception, Object finalValue,
                                      int nlhs, long sequenceNumber) {
        return new FevalLargeDataResult(exception, finalValue, nlhs, 
                                        sequenceNumber);
    }
    
    @Override
    protected Object[] getInputArguments() {
        return fBufHelper.getAll();
    }
    
}
