package com.mathworks.toolbox.distcomp.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * The simple log format with the platform's line endings, for a console that needs them.
 */
public class LineEndingFormatter extends Formatter {

    private final DistcompSimpleFormatter fFormatter = new DistcompSimpleFormatter();

    @Override
    public String format(final LogRecord record) {
        return fFormatter.format(record).replace("\n", System.lineSeparator());
    }
}
