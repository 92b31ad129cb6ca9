/*
 * Supplies a log writer whose output is discarded, for use when logging is off.
 */
package com.mathworks.toolbox.shared.computils.logging;

import java.io.PrintWriter;

import org.apache.commons.io.output.NullOutputStream;

public class NullLogWriterFactory implements LogWriterFactory {
    public LogWriter generate() {
        return new NullLogWriter();
    }

    private static class NullLogWriter implements LogWriter {

        @Override
        public PrintWriter getPrintWriter() {
            // Each call returns a new writer, so nothing is shared and close has nothing to
            // release.
            return new PrintWriter(NullOutputStream.NULL_OUTPUT_STREAM);
        }

        @Override
        public void close() {

        }
    }
}
