package com.mathworks.util;

/*
 * Stand-in for the host library class com.mathworks.util.DebugUtils (not in any part).
 * Called members only: a warning and an exception report that callers make inside assert
 * statements.
 */
public final class DebugUtils {
    private DebugUtils() {
    }

    /** Prints a non-null message to the error stream; always true, so the assert holds. */
    public static boolean warning(String message) {
        if (message != null) {
            System.err.println("Warning: " + message);
        }
        return true;
    }

    /** Prints a non-null exception's stack trace to the error stream; always true, so the assert holds. */
    public static boolean outputException(Throwable exception) {
        if (exception != null) {
            exception.printStackTrace();
        }
        return true;
    }
}
