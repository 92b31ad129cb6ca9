package com.mathworks.util;

/*
 * Stand-in for the host library class com.mathworks.util.Assert (not in any part).
 * Called members only.
 */
public class Assert {
    public static void _assert(boolean condition) {
        _assert(condition, "assertion failed");
    }

    /** A failed assertion is reported on the error stream; the caller goes on. */
    public static void _assert(boolean condition, String message) {
        if (!condition) {
            new AssertionError(message).printStackTrace();
        }
    }
}
