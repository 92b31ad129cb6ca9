package com.mathworks.toolbox.cmlinkutils.logging;

import java.io.PrintWriter;

/**
 * Implementation of the {@link LogWriterFactory} which creates {@link LogWriter} to send output
 * to {@link System#out}
 */
public class StandardOutLogWriterFactory implements LogWriterFactory
{
    @Override
    public LogWriter generate()
    {
        return new StandardOutLogWriter();
    }
    
    /**
     * The writer auto-flushes on println. Close does nothing, because closing would close
     * System.out for the whole process.
     */
    private static class StandardOutLogWriter implements LogWriter
    {
        @Override
        public PrintWriter getPrintWriter()
        {
            return new PrintWriter(System.out, true);
        }
        
        @Override
        public void close()
        {
            // Don't close as it's shared
        }
    }
}
