package com.mathworks.util;

/*
 * Stand-in for the host library class com.mathworks.util.Log (not in any part).
 * Called members only: messages and exceptions go to the error stream.
 */
public class Log {
    /** Whether debug logging is compiled in: off. */
    public static final boolean LOGGING = false;

    public static boolean isLogging() {
        return false;
    }

    public static void logException(Throwable t) {
        t.printStackTrace();
    }

    public static void log(String message) {
        System.err.println(message);
    }

    public static void printLn(String message) {
        System.err.println(message);
    }

    public static void logThrowable(Throwable t) {
        t.printStackTrace();
    }
}
