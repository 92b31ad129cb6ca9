package com.mathworks.cmlink.util;

import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/*
 * Stand-in for the host's source-control library class (com.mathworks.cmlink.util, in no part): the
 * thread pool where source-control work runs, and whether a thread is one of its threads. Called
 * members only.
 */
public final class CMExecutorService {
    private static final Set<Thread> THREADS = ConcurrentHashMap.newKeySet();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(() -> {
            try {
                runnable.run();
            } finally {
                THREADS.remove(Thread.currentThread());
            }
        }, "CM thread");
        thread.setDaemon(true);
        THREADS.add(thread);
        return thread;
    });

    private CMExecutorService() {
    }

    /** Runs the task on a source-control thread; the future gives its result. */
    public static <T> Future<T> submit(Callable<T> callable) {
        return POOL.submit(callable);
    }

    /** Runs the task on a source-control thread and waits for it; a failure comes back as a source-control error. */
    public static <T> T executeInThreadPool(Callable<T> callable) throws ConfigurationManagementException {
        try {
            return POOL.submit(callable).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ConfigurationManagementException(e);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof ConfigurationManagementException) {
                throw (ConfigurationManagementException) e.getCause();
            }
            throw new ConfigurationManagementException(e.getCause());
        }
    }

    public static boolean isThreadCMThread(Thread thread) {
        return THREADS.contains(thread);
    }
}
