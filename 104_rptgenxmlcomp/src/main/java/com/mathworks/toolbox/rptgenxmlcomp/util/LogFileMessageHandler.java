/*
 * Message handler that appends every message to the given log file, reopening it in append mode
 * for each message.
 */
package com.mathworks.toolbox.rptgenxmlcomp.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class LogFileMessageHandler extends EventBroadcastingMessageHandler {
    private final File fLogFile;

    public LogFileMessageHandler(final File logFile) {
        fLogFile = logFile;
    }

    @Override
    protected PrintStream getPrintStream() {
        try {
            return new PrintStream(new FileOutputStream(fLogFile, true));
        } catch (FileNotFoundException ex) {
            // Log file cannot be opened: write to standard output instead.
            return new PrintStream(new OutputStream() {
                @Override
                public void write(final int b) throws IOException {
                    System.out.write(b);
                }
            });
        }
    }
}
