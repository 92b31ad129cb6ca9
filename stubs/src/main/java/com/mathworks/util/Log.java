package com.mathworks.util;

/*
 * Stand-in for the host library class com.mathworks.util.Log (not in any part).
 * Called members only: messages and exceptions go to the error stream; the messages are also kept
 * as the log's content.
 */
public class Log {
    private static final StringBuilder sContent = new StringBuilder();

    /** Whether debug logging is compiled in: off. */
    public static final boolean LOGGING = false;

    public static boolean isLogging() {
        return false;
    }

    public static void logException(Throwable t) {
        t.printStackTrace();
    }

    public static void log(String message) {
        printLn(message);
    }

    public static void printLn(String message) {
        System.err.println(message);
        synchronized (sContent) {
            sContent.append(message).append('\n');
        }
    }

    /** The messages logged so far, one a line. */
    public static String getContent() throws javax.swing.text.BadLocationException {
        synchronized (sContent) {
            return sContent.toString();
        }
    }

    public static void logThrowable(Throwable t) {
        t.printStackTrace();
    }
}
