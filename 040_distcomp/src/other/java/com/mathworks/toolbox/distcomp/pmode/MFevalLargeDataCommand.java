package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

/**
 * This subclass of MFEvalCommand passes it's inputs via ByteBuffers instead of
 * as regular java objects. This is to allow it to handle large data more efficiently.
 *
 * Clients should note that the console output resulting from the dispatch of this command
 * is not returned to the client by default.  To return console output,
 * use the four-argument MFevalCommand constructor with ConsoleOutput.Return as the final argument.
 */
final class MFevalLargeDataCommand extends MFevalCommand implements BufferTransferrable {

    private static final long serialVersionUID = 5338889893103558668L;

    /**
     * Holder for objects which could contain ByteBuffers.
     * Will serialize the objects, and return the resulting
     * array of objects as ByteBuffers. It is the clients responsibility
     * to free the resulting buffers. <p>
     *
     * When passed the ByteBuffers, it will deserialize the objects they
     * represent. <p>
     */
    private BufferHelper fBufHelper;

    /**
     * Create a command to perform an MFeval with large
     * amounts of data.
     *
     * @param function The function to call
     * @param inputArguments The input arguments
     * @param nlhs number of left-hand-side return arguments to get
     */
    MFevalLargeDataCommand(final String function, final Object[] inputArguments,
            final int nlhs) {
        // The base class gets null, so the arguments live only in the buffer helper. Inherited
        // dispatch and toString reach them through the getInputArguments override.
        super(function, null, nlhs);
        fBufHelper = new BufferHelper(inputArguments);
    }

    @Override
    public void setByteBuffers(final ByteBufferHandle[] buffers) {
        // Buffers are handed over for the helper to rebuild the argument objects from.
        fBufHelper.setByteBuffers(buffers);
    }

    @Override
    public ByteBufferHandle[] getByteBuffers() {
        return fBufHelper.getByteBuffers();
    }

    @Override
    protected FevalResult buildResult(final Exception error, final Object result, final int nlhs,
                                      final long sequenceNumber) {
        // Large-data inputs get a large-data result type.
        return new FevalLargeDataResult(error, result, nlhs, sequenceNumber);
    }

    @Override
    protected Object[] getInputArguments() {
        // Always read from the helper; the inherited field is null for this class.
        return fBufHelper.getAll();
    }

}
