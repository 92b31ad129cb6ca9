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
     * The writer auto-flushes on println. Close only flushes, because closing would close
     * System.out for the whole process.
     */
    private static class StandardOutLogWriter implements LogWriter
    {
        private final PrintWriter fPrintWriter = new PrintWriter(System.out, true);
        
        @Override
        public PrintWriter getPrintWriter()
        {
            return fPrintWriter;
        }
        
        @Override
        public void close()
        {
            // Don't close as it's shared
            fPrintWriter.flush();
        }
    }
}
