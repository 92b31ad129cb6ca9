/*
 * Provides a single, lazily created Logger that appends each message, prefixed with a timestamp,
 * to activation.log in the system temp directory.
 */
package com.mathworks.activation;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 *
 * Activator logger
 */

public class ActivatorLog extends Logger {
    private static ActivatorLog theInstance = null;
    /**
     * Completed by the static block below, so a temp directory of /tmp becomes
     * /tmp/activation.log.
     */
    private static String logPath = System.getProperty("java.io.tmpdir");

    static {
        // make sure directory name ends with separator
        if (!logPath.endsWith(File.separator)) {
            logPath = logPath.concat(File.separator);
        }
        logPath = logPath.concat("activation.log");
    }

    static ActivatorLog getInstance() {
        if (theInstance == null) {
            theInstance = new ActivatorLog();
        }
        return theInstance;
    }

    private ActivatorLog() {
        // The log file path also serves as the logger's name.
        super(logPath, null);
        FileHandler handler = null;
        try {
            final boolean append = true;
            // If the file cannot be opened, the logger still works but has no file handler.
            handler = new FileHandler(logPath, append);
            handler.setFormatter(new ActivatorLogFormatter());
            addHandler(handler);
        }
        catch (IOException e) {
            // the logger is used without a file handler
        }
    }

    /**
     * Only affects the file if called before the first getInstance, because the constructor reads
     * logPath once.
     */
    static void setLogPath(String path) {
        logPath = path;
    }

    static String getLogPath() {
        return logPath;
    }

    private static final class ActivatorLogFormatter extends Formatter {
        public ActivatorLogFormatter() {
            super();
        }

        public String format(LogRecord record) {
            // Stamps the time of formatting rather than the record's own time, and writes only the
            // raw message, with no level and no parameter substitution.
            final SimpleDateFormat dateFormatter = new SimpleDateFormat("(MMM dd, yyyy HH:mm:ss) ");
            final Date currentTime = new Date();
            final String timestamp = dateFormatter.format(currentTime);
            final String msg = record.getMessage();
            final String newLine = System.getProperty("line.separator");
            return timestamp.concat(msg + newLine);
        }
    }
}
