package com.mathworks.toolbox.cmlinkutils.logging;

import java.io.PrintWriter;

/**
 * Encapsulation of a {@link PrintWriter} which will be closed after all writing
 * completes.
 */
public interface LogWriter extends AutoCloseable
{
    /**
     * the PrintWriter to which all output will be sent
     * 
     * @return the PrintWriter to write to
     */
    PrintWriter getPrintWriter();
    
    /**
     * Close the PrintWriter
     */
    @Override
    void close();
}
