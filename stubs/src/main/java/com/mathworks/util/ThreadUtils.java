package com.mathworks.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * Stand-in for the host's util library (com.mathworks.util.ThreadUtils), not served by any
 * registry. Called members only.
 */
public final class ThreadUtils {
    private ThreadUtils() {
    }

    /** An executor of one daemon thread with the given name. */
    public static ExecutorService newSingleDaemonThreadExecutor(final String name) {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }
}
