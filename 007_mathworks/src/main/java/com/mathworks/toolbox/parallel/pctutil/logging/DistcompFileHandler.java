/*
 * Routes log records into a RotatingFileHandler built from a file name pattern, splitting a total
 * size budget evenly across a fixed number of rotating files. Records arrive through the inherited
 * synchronized publish guard, which calls reallyPublish. The level and filter checks happen here,
 * because the wrapped handler is set to accept every level. Flush and close act on this stream
 * handler first, then on the wrapped file handler.
 */
package com.mathworks.toolbox.parallel.pctutil.logging;

import java.io.IOException;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Writes log records to a set of rotating log files.
 */
public final class DistcompFileHandler extends SafeStreamHandler {
    
    /** Limit on the total amount of data that may be written to log files. */
    private static final int TOTAL_FILE_SIZE_LIMIT = 1000000000;
    
    /** Number of full or partial logs files to create. */
    private static final int NUMBER_OF_FILES = 10;
    
    private final RotatingFileHandler fFileHandler;
    private final String fFileNamePattern;
    
    public DistcompFileHandler(final String pattern, final boolean append, final Level level,
            final int numberOfFiles, final int totalSizeLimit, final Formatter formatter) throws IOException {
        setLevel( level );
        // The per-file limit is the total budget divided by the file count; with the defaults,
        // 1000000000 / 10 gives 100000000 bytes per file. A numberOfFiles of zero throws
        // ArithmeticException.
        final int sizeLimit = totalSizeLimit/numberOfFiles;
        fFileNamePattern = pattern;
        fFileHandler = RotatingFileHandler.create( fFileNamePattern, sizeLimit, numberOfFiles, append );
        // The wrapped handler accepts all levels, so only this class's level and filter decide
        // what is written.
        fFileHandler.setLevel( Level.ALL );
        fFileHandler.setFormatter( formatter );
    }

    public DistcompFileHandler(final String pattern, final boolean append, final Level level) throws IOException {
        this( pattern, append, level, NUMBER_OF_FILES, TOTAL_FILE_SIZE_LIMIT, new DistcompSimpleFormatter() );
    }
    
    public DistcompFileHandler(final String pattern, final boolean append, final int level) throws IOException {
        this( pattern, append, DistcompLevel.getLevelFromValue( level ) );
    }
    
    @Override
    public boolean isLoggable(final LogRecord record) {
        // OFF must be rejected explicitly: its int value is the largest possible, so a record
        // logged at OFF would otherwise pass the comparison below.
        if (getLevel() == Level.OFF) {
            return false;
        } else if (record.getLevel().intValue() < getLevel().intValue()) {
            return false;
        } else {
            final Filter filter = getFilter();
            if (filter == null) {
                return true;
            } else {
                return filter.isLoggable(record);
            }
        }
    }
    
    @Override
    public synchronized void reallyPublish(final LogRecord record) {
        if (isLoggable( record )) {
            fFileHandler.publish( record );
        }
    }
    
    @Override
    public synchronized void flush() {
        super.flush();
        fFileHandler.flush();
    }

    @Override
    public synchronized void close() {
        super.close();
        fFileHandler.close();
    }

    @Override
    public String toString() {
        return fFileNamePattern;
    }
}
