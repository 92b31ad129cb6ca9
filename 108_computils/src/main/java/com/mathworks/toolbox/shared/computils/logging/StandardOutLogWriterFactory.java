package com.mathworks.toolbox.shared.computils.logging;

import java.io.PrintWriter;

public class StandardOutLogWriterFactory implements LogWriterFactory {

    public LogWriter generate() {
        return new StandardOutLogWriter();
    }

    private static class StandardOutLogWriter implements LogWriter {

        @Override
        public PrintWriter getPrintWriter() {
            // Autoflush is on; close() does nothing, so System.out stays open.
            return new PrintWriter(System.out, true);
        }

        @Override
        public void close() {

        }
    }
}
