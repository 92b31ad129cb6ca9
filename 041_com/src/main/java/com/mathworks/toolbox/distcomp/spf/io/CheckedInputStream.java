package com.mathworks.toolbox.distcomp.spf.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/**
 * A decorator for an {@link InputStream} that performs a test of state
 * on a {@link BooleanSupplier} prior to each call to
 * {@link InputStream#read(byte[] b, int off, int len)}.
 */
public class CheckedInputStream extends InputStream {

    private final InputStream fInputStream;
    private final BooleanSupplier fStateTestFcn;
    private final String fErrorMessage;
    
    public CheckedInputStream(final InputStream inputStream,
                              final BooleanSupplier stateTestFcn,
                              final String errorMessage) {
        fInputStream = inputStream;
        fStateTestFcn = stateTestFcn;
        fErrorMessage = errorMessage;
    }
    
    @Override
    public int read() throws IOException {
        assert false :
            "Should not be using this method for performance reasons!";
        
        final byte[] buf = new byte[1];
        final int numRead = read(buf, 0, 1);
        // The mask keeps a 0xFF byte distinct from the -1 end-of-stream value.
        return numRead <= 0 ? -1 : buf[0] & 0xFF;
    }
    
    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        // The state is tested before every bulk read, so a failed test consumes nothing from the
        // wrapped stream.
        if (!fStateTestFcn.getAsBoolean()) {
            // This is unchecked, so callers that catch only IOException will not see it.
            throw new IllegalStateException(fErrorMessage);
        }
        return fInputStream.read(b, off, len);
    }
    
}
