package com.mathworks.cmlink.management.pool.shared;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* Stand-in for the host's source-control link library (not in any part): the one background thread that status caches read states on. */
public final class CMStatusCacheExecutor {

    private static final ExecutorService INSTANCE = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "CM status cache");
        thread.setDaemon(true);
        return thread;
    });

    private CMStatusCacheExecutor() {
    }

    public static ExecutorService getInstance() {
        return INSTANCE;
    }
}
