package com.mathworks.html;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The queue that runs work against an embedded browser: one daemon thread, in the order the
 * work was handed in, so callers off the browser's thread never block on it.
 */
public final class BrowserQueue {
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "BrowserQueue");
        thread.setDaemon(true);
        return thread;
    });

    private BrowserQueue() {
    }

    public static void invokeLater(final Runnable runnable) {
        QUEUE.execute(runnable);
    }

    /**
     * Runs the callable on the queue and hands its result to the listener.
     */
    public static <T> void invokeLaterAndNotify(final Callable<T> callable, final HtmlDataListener<T> listener) {
        QUEUE.execute(() -> {
            T data;
            try {
                data = callable.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            listener.dataRetrieved(data);
        });
    }
}
