/*
 * Stand-in for the host comparison tool's writer that sends the engine's output to a comparison's log
 * (com.mathworks.comparisons.log.MatlabRequestLoggingWriter): each line at level INFO.
 */
package com.mathworks.comparisons.log;

import java.io.Writer;
import java.util.logging.Level;

public class MatlabRequestLoggingWriter extends Writer {
    private final Logger fLogger;
    private final StringBuilder fLine = new StringBuilder();

    public MatlabRequestLoggingWriter(Logger logger) {
        fLogger = logger;
    }

    @Override
    public synchronized void write(char[] buffer, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            if (buffer[i] == '\n') {
                flush();
            } else {
                fLine.append(buffer[i]);
            }
        }
    }

    @Override
    public synchronized void flush() {
        if (fLine.length() > 0) {
            fLogger.log(Level.INFO, fLine.toString());
            fLine.setLength(0);
        }
    }

    @Override
    public void close() {
        flush();
    }
}
