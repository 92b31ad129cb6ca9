package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.parallel.pctutil.logging.NoopFormatter;
import com.mathworks.toolbox.parallel.pctutil.logging.RotatingFileHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Allows for creation of output streams to deal with communicating the
 * stdout and stderr of a MATLAB process.
 *
 */
public final class MatlabOutputHandler {
    /**
     * Starting capacity only; the buffer grows to hold whatever is written between flushes.
     */
    private static final int INITIAL_BUFFER_SIZE = 8192;

    private final RotatingFileHandler fFileHandler;
    private final String fFileNamePattern;

    /**
     * Create a new MatlabOutputHandler.
     *
     * @param fileNamePattern file-name pattern that can be passed to a RotatingFileHandler
     * @param appendToFile true if new log entries are to be appended to an existing file
     * @param maxFileSizeBytes maximum total size of all files
     * @param maxFiles maximum number of rotating files
     * @throws IOException if the underlying file handler could not be created
     */
    public MatlabOutputHandler(String fileNamePattern, boolean appendToFile, int maxFileSizeBytes, int maxFiles) throws IOException {
        fFileNamePattern = fileNamePattern;
        // The total budget is split evenly: 10,000,000 bytes over 5 files gives 2,000,000 per
        // file. maxFiles must be non-zero, and integer division drops any remainder.
        int per_file_maxsize = maxFileSizeBytes / maxFiles;
        fFileHandler = RotatingFileHandler.create(fFileNamePattern, per_file_maxsize, maxFiles,
                                                  appendToFile);
        fFileHandler.setLevel(Level.ALL);
        fFileHandler.setFormatter(new NoopFormatter());
    }

    /**
     * Create a new OutputStream, that can then be given to a process you
     * wish to capture output from. It is the responsibility of the
     * creator to close the returned OutputStream.
     * @return a brand new OutputStream
     */
    public OutputStream createNewOutputStream() {
        // Each flush from the line-flushing wrapper publishes everything buffered so far as one
        // log record. Closing the wrapper also flushes, which publishes any trailing partial line.
        return new LineFlushingOutputStream(new LoggingOutputStream());
    }

    @Override
    public String toString() {
        return fFileNamePattern;
    }

    private final class LoggingOutputStream extends OutputStream {
        private final ByteArrayOutputStream fOut;

        LoggingOutputStream() {
            fOut = new ByteArrayOutputStream(INITIAL_BUFFER_SIZE);
        }

        @Override
        public synchronized void write(int b) throws IOException {
            fOut.write(b);
        }

        @Override
        public synchronized void write(byte[] b) throws IOException {
            fOut.write(b);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) throws IOException {
            fOut.write(b, off, len);
        }

        @Override
        public synchronized void flush() {
            // Reset happens in finally, so a failing publish drops the text rather than repeating
            // it in the next record.
            try {
                // toString decodes the bytes with the platform default charset.
                fFileHandler.publish(new LogRecord(Level.ALL, fOut.toString()));
            } finally {
                fOut.reset();
            }
        }
    }

}
