package com.mathworks.toolbox.cmlinkutils.logging;

import java.io.PrintWriter;

import org.apache.commons.io.output.NullOutputStream;

/**
 * Implementation of {@link LogWriterFactory} which generates {@link LogWriter} that discards all output
 */
public class NullLogWriterFactory implements LogWriterFactory
{
    @Override
    public LogWriter generate()
    {
        return new NullLogWriter();
    }
    
    /**
     * Each call returns a new writer over a stream that drops all bytes, so there is nothing to
     * release on close.
     */
    private static class NullLogWriter implements LogWriter
    {
        @Override
        public PrintWriter getPrintWriter()
        {
            return new PrintWriter(NullOutputStream.NULL_OUTPUT_STREAM);
        }
        
        @Override
        public void close()
        {
            // No output stream so nothing to close
        }
    }
}
