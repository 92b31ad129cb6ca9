package com.mathworks.toolbox.parallel.util.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for exceptions.
 */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * @return the stack trace of the throwable, with its causes, as printStackTrace writes it
     */
    public static String getStackTraceString(final Throwable throwable) {
        final StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
