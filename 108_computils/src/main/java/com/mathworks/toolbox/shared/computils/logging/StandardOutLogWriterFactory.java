/*
 * Supplies log writers that print to standard output.
 */
package com.mathworks.toolbox.shared.computils.logging;

import java.io.PrintWriter;

public class StandardOutLogWriterFactory implements LogWriterFactory {

    public LogWriter generate() {
        // Each call wraps the same System.out in a new PrintWriter.
        return new StandardOutLogWriter();
    }

    private static class StandardOutLogWriter implements LogWriter {

        /**
         * With autoflush set to true, println, printf and format flush immediately, so lines
         * appear without waiting for close.
         */
        private final PrintWriter fPrintWriter = new PrintWriter(System.out, true);

        @Override
        public PrintWriter getPrintWriter() {
            // Autoflush is on; close() only flushes, so System.out stays open.
            return fPrintWriter;
        }

        @Override
        public void close() {
            fPrintWriter.flush();
        }
    }
}
