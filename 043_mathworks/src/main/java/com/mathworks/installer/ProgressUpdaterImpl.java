package com.mathworks.installer;

/**
 * The install's progress: bytes written of the bytes to write.
 */
public final class ProgressUpdaterImpl {

    private static long done;
    private static long total;

    private ProgressUpdaterImpl() {
    }

    public static void resetData() {
        done = 0L;
        total = 0L;
    }
}
