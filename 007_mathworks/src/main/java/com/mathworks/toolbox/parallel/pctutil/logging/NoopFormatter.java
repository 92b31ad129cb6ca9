/*
 * Formats a record as its raw message only, with no timestamp, level, newline, parameter
 * substitution or stack trace.
 */
package com.mathworks.toolbox.parallel.pctutil.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/** Just return the raw message. */
public class NoopFormatter extends Formatter {
    @Override
    public String format( final LogRecord record ) {
        return record.getMessage();
    }
}
