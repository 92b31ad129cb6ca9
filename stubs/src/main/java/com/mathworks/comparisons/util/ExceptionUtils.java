/*
 * Stand-in for the host comparison tool's exception text helper (com.mathworks.comparisons.util.ExceptionUtils).
 */
package com.mathworks.comparisons.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    public static String exceptionToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
