package com.mathworks.toolbox.distcomp.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * NullInputStream is an input stream that is always at its end.
 */
public class NullInputStream extends InputStream
{
    /**
     * Returns -1 to indicate the end of the stream.
     */
    @Override
    public int read() throws IOException
    {
        // Every read reports end of stream, so readers get no data and never block.
        return -1;
    }
    
    /**
     * Does nothing.
     */
    @Override
    public void close() throws IOException
    {
    }

    /**
     * Always returns 0.
     */
    @Override
    public int available() throws IOException
    {
        return 0;
    }
}
