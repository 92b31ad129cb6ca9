/*
 * Stand-in for the host comparison tool's background thread (com.mathworks.comparisons.util.ComparisonsExecutor).
 */
package com.mathworks.comparisons.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ComparisonsExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ComparisonsExecutor");
        thread.setDaemon(true);
        return thread;
    });

    private ComparisonsExecutor() {
    }

    public static ExecutorService getInstance() {
        return EXECUTOR;
    }
}
