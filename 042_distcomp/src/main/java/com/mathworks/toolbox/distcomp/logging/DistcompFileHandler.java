package com.mathworks.toolbox.distcomp.logging;

import java.io.IOException;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public final class DistcompFileHandler extends SafeStreamHandler {

    private static final int TOTAL_FILE_SIZE_LIMIT = 1000000000; // 1 GB.
    private static final int NUMBER_OF_FILES = 10;

    private final RotatingFileHandler fFileHandler;
    private final String fFileNamePattern;

    /**
     * Construct a {@code DistcompFileHandler} that uses the supplied
     * parameters.
     *
     * @param fileNamePattern a {@link FileHandler} pattern. See {@link FileHandler} for details of the rules this pattern must obey.
     * @param append If {@code true}, append to an existing file.
     * Usually this should be {@code false}. All the new messages should be put
     * in new files and these should be concatenated newest file first.
     * @param level minimum level to log to this {@code Handler}.
     * @param numberOfFiles the number of files to attempt to create.
     * @param totalSizeLimit the total size in bytes across all files. The size of each file will be a fraction of this.
     * @param formatter used to format the {@code LogRecord}s as text
     * @throws IOException if there is a problem setting up the {@code FileHandler} with the supplied {@code fileNamePattern}.
     */
    public DistcompFileHandler(String fileNamePattern, boolean append, Level level, int numberOfFiles, int totalSizeLimit, Formatter formatter) throws IOException {
        setLevel(level);
        final int sizeLimit = totalSizeLimit / numberOfFiles;
        fFileNamePattern = fileNamePattern;
        fFileHandler = new RotatingFileHandler(fFileNamePattern, sizeLimit, numberOfFiles, append);

        // Rather than deciding level here, we filter in isLoggable() of this handler
        fFileHandler.setLevel(Level.ALL);

        fFileHandler.setFormatter(formatter);
    }

    /**
     * Construct a {@code DistcompFileHandler} that uses the supplied
     * parameters and sets the size and number of files.
     *
     * @param fileNamePattern see {@link #DistcompFileHandler(String, boolean, Level, int, int, Formatter)}
     * @param append see {@link #DistcompFileHandler(String, boolean, Level, int, int, Formatter)}
     * @param level see {@link #DistcompFileHandler(String, boolean, Level, int, int, Formatter)}
     * @throws IOException see {@link #DistcompFileHandler(String, boolean, Level, int, int, Formatter)}
     */
    private DistcompFileHandler(String fileNamePattern, boolean append, Level level) throws IOException {
        this(fileNamePattern, append, level, NUMBER_OF_FILES, TOTAL_FILE_SIZE_LIMIT, new DistcompSimpleFormatter());
    }

    /**
     * Construct a {@code DistcompFileHandler} that uses the supplied parameters.
     *
     * @param fileNamePattern A {@link String} that is suitable for use with {@link FileHandler}.
     * Usually the fileNamePattern used would be a fully qualified path of the log file. For example {@code /tmp/script.log}.
     * @param append If {@code true}, append to an existing file.
     * Usually this should be {@code false}. All the new messages should be put
     * in new files and these should be concatenated newest file first.
     * @param levelValue minimum level to log to this {@code Handler}.
     * @see #DistcompFileHandler(String,boolean,Level)
     * @throws IOException See {@link #DistcompFileHandler(String, boolean, Level, int, int, Formatter)}
     */
    public DistcompFileHandler(String fileNamePattern, boolean append, int levelValue) throws IOException {
        this(fileNamePattern, append, DistcompLevel.getLevelFromValue(levelValue));
    }

    /* (non-Javadoc)
     * @see java.util.logging.Handler#isLoggable(java.util.logging.LogRecord)
     */
    @Override
    public boolean isLoggable(LogRecord record) {
        // This handler is disabled
        if (Level.OFF == getLevel()) {
            return false;
        }

        // Filter by the level of this handler
        if (record.getLevel().intValue() < getLevel().intValue()) {
            return false;
        }
        
        // If there are no filters return true
        final Filter filter = getFilter();
        if (null == filter) {
            return true;
        }
        
        return filter.isLoggable(record);
    }

    /* (non-Javadoc)
     * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
     */
    @Override
    public synchronized void reallyPublish(LogRecord record) {
        if (isLoggable(record)) {
            fFileHandler.publish(record);
        }
    }

    @Override
    public synchronized void flush() {
        fFileHandler.flush();
        super.flush();
    }

    @Override
    public synchronized void close() {
        fFileHandler.close();
        super.close();
    }

    @Override
    public String toString() {
        return fFileNamePattern;
    }
}
