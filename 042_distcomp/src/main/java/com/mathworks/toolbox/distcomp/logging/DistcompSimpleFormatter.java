package com.mathworks.toolbox.distcomp.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Simple version of {@link java.util.logging.SimpleFormatter SimpleFormatter}.
 * <p>
 * Our version doesn't use synchronized methods.
 * </p>
 */
public final class DistcompSimpleFormatter extends Formatter {

    /**
     * {@inheritDoc}
     * 
     * @param record
     *            to format
     * @return the message from the record as a string
     */
    @Override
    public String format(LogRecord record) {
        final String timeStamp = getTimeStamp(record.getMillis());
        final String recordLevelValue = Integer.toString(DistcompLevel.getValueFromLevel(record.getLevel()));
        final String message = record.getMessage();
        final String logLinePrefix = timeStamp + " | " + recordLevelValue + " | ";  // Common prefix for all lines

        String logLine = logLinePrefix + message + "\n";

        // Add any exception information
        Throwable thrown = record.getThrown();
        while (null != thrown) {
            logLine = logLine + logLinePrefix + "Exception: " + thrown.toString() + "\n";
            final StackTraceElement[] stackTrace = thrown.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                logLine += logLinePrefix + "[" + i + "] " + stackTrace[i].getClassName() + "." + stackTrace[i].getMethodName() + "(): ";
                if (stackTrace[i].getLineNumber() > 0) {
                    logLine += stackTrace[i].getLineNumber();
                }
                logLine += "\n";
            }
            thrown = thrown.getCause();
            if (null != thrown) {
                logLine += logLinePrefix + "Caused by " + "\n";
            }
        }

        return logLine;
    }

    /**
     * Each logging thread has its own date format to reduce contention.
     */
    private final ThreadLocal<SimpleDateFormat> fThreadLocalDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            super.initialValue();

            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM dd HH:mm:ss.SSS z");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            return sdf;
        }
    };

    /**
     * Converts the milliseconds timestamp given into a String using {@code fThreadLocalDateFormat}.
     * 
     * @param millis since the epoch (00:00:00 GMT, January 1, 1970).
     * @return the milliseconds timestamp as a String.
     */
    private String getTimeStamp(long millis) {
        final Date date = new Date(millis);
        return fThreadLocalDateFormat.get().format(date);
    }
}
