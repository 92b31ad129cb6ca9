package com.mathworks.toolbox.distcomp.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * A formatter to output just the message portion of a LogRecord.
 */
public class RawMessageFormatter extends Formatter {

    /**
     * Formats the {@link LogRecord} to give just the log message, no fancy
     * formatting.
     * 
     * @param record the record to format
     * @return a formatted string.
     */
    @Override
    public String format(LogRecord record) {
        // Returns only the message, with no line ending added and no parameter substitution.
        return record.getMessage();
    }

}
