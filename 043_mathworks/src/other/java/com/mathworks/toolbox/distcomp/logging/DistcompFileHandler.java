package com.mathworks.toolbox.distcomp.logging;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.logging.LogRecord;

/**
 * The <tt>DistcompFileHandler</tt> writes {@link LogRecord}s to the specified output file.
 */
public class DistcompFileHandler extends SafeStreamHandler {
    private String fFileName;

    private boolean fAppend;

    private boolean fOutputStreamHasBeenSet = false;

    private boolean fAlreadyLogging = false;

    /**
     * Constructs the distcomp file handler with the specified filename and append option.
     * 
     * @param fileName name of file to log to
     * @param append whether or not to append to the file
     * @param levelValue the level at which to log
     * @throws FileNotFoundException
     */
    public DistcompFileHandler(final String fileName, final boolean append, final int levelValue)
        throws FileNotFoundException {

        setLevel(DistcompLevel.getLevelFromValue(levelValue));
        setFormatter(new DistcompSimpleFormatter());

        fFileName = fileName;
        fAppend = append;
        // This may return without opening a file when the level maps to 0 or below; reallyPublish
        // tries again on each record.
        createFileOutputStream();
    }

    /**
     * Creates the output stream if it has not been set yet, then publishes the record.
     * 
     * {@inheritDoc}
     */
    @Override
    public synchronized void reallyPublish(final LogRecord record) {

        // If logging to a file then check the output stream has been set.
        if (!fOutputStreamHasBeenSet) {
            try {
                // A failed open is ignored and the record still goes to streamPublish.
                // StreamHandler writes nothing while no output stream is set.
                createFileOutputStream();
            } catch (FileNotFoundException e) {
                // Ignore - it will be created later
            }
        }

        streamPublish(record);
        flush();
    }

    private void createFileOutputStream() throws FileNotFoundException {
        // Level 0 (SEVERE only), OFF and unmapped levels all give 0 or -1 here, so such a handler
        // never creates or truncates the file.
        if (DistcompLevel.getValueFromLevel(this.getLevel()) <= 0) {
            return;
        }

        // If the filename hasn't been set then we throw FileNotFoundException
        if (fFileName == null) {
            throw new FileNotFoundException("File Name cannot be null");
        }

        // With append false, every successful open truncates the file.
        setOutputStream(new BufferedOutputStream(new FileOutputStream(fFileName, fAppend)));
        // This is set only after the stream is installed, so a failed open leaves it false and the
        // next publish retries.
        fOutputStreamHasBeenSet = true;
    }
}
