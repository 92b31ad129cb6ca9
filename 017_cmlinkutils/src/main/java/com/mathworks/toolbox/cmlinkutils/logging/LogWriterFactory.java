package com.mathworks.toolbox.cmlinkutils.logging;

import java.io.IOException;

/**
 * Factory method(s) for providing instances of {@link LogWriter}
 */
public interface LogWriterFactory
{
    /**
     * generate a new {@link LogWriter}
     * 
     * @return a new {@link LogWriter}
     * @throws IOException
     *             if the writer cannot be created
     */
    LogWriter generate() throws IOException;
}
