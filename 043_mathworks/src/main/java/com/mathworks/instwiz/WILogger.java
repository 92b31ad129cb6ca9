package com.mathworks.instwiz;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The install wizard's log: one line per record, into a file (by default the log name in the
 * temporary folder), from start to exit.
 */
public class WILogger extends Logger {

    private static final String DEFAULT_LOG_NAME = "mathworks_installer.log";

    private String fLogPath;
    private Handler fHandler;

    public WILogger(String name) {
        this(name, DEFAULT_LOG_NAME);
    }

    public WILogger(String name, String logName) {
        super(name, null);
        setUseParentHandlers(false);
        fLogPath = new File(System.getProperty("java.io.tmpdir"), logName).getPath();
    }

    /**
     * Opens the log file, if it is not open yet, and writes the first record.
     */
    public void start(String message) {
        if (fHandler == null) {
            try {
                fHandler = new FileHandler(fLogPath, true);
                fHandler.setFormatter(new LineFormatter());
                fHandler.setLevel(Level.ALL);
                addHandler(fHandler);
            } catch (IOException e) {
                fHandler = null;
            }
        }
        info(message);
    }

    /**
     * Closes the log file.
     */
    public void exit() {
        if (fHandler != null) {
            removeHandler(fHandler);
            fHandler.close();
            fHandler = null;
        }
    }

    public void setLevel(String level) {
        setLevel(Level.parse(level.toUpperCase(Locale.ENGLISH)));
    }

    /**
     * Logs from now on into the given file.
     */
    public void setLogPath(String logPath) {
        boolean started = fHandler != null;
        exit();
        fLogPath = logPath;
        if (started) {
            start(logPath);
        }
    }

    public String getLogPath() {
        return fLogPath;
    }

    private static final class LineFormatter extends Formatter {
        public String format(LogRecord record) {
            return String.format("(%1$tY-%1$tm-%1$td %1$tT) %2$s %3$s%n", new Date(record.getMillis()),
                    record.getLevel(), formatMessage(record));
        }
    }
}
