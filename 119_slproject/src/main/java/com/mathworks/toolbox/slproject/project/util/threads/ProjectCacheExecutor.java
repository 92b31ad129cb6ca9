package com.mathworks.toolbox.slproject.project.util.threads;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.shared.computils.threads.CountingThreadFactory;
import com.mathworks.toolbox.shared.computils.threads.WrappingExecutorService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Singleton Project Cache Thread Pool
 */
public class ProjectCacheExecutor
{
    private static final int MAX_THREADS = 8;

    private ProjectCacheExecutor()
    {
    }

    private static final String EXECUTOR_THREAD_NAME_PREFIX = "Project Cache Thread";

    /**
     * The pool is built once at class load, so the quit listener is registered only once.
     */
    private static final WrappingExecutorService EXECUTOR = new WrappingExecutorService(generate());

    /**
     * @return The shared project cache executor.
     */
    public static WrappingExecutorService getInstance() {
        return EXECUTOR;
    }

    /**
     * Creates a thread pool whose threads end when idle and which shuts down when MATLAB quits.
     *
     * @return The new thread pool.
     */
    private static ExecutorService generate() {
        final CountingThreadFactory factory = new CountingThreadFactory(EXECUTOR_THREAD_NAME_PREFIX);
        // With core thread timeout allowed, idle threads end after 500 ms, so an unused pool holds no
        // threads.
        final ThreadPoolExecutor executorService = new ThreadPoolExecutor(MAX_THREADS, MAX_THREADS, 500L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), factory);
        executorService.allowCoreThreadTimeOut(true);

        // When MATLAB quits, the pool stops accepting tasks. Tasks already queued still run.
        Matlab.registerQuitListener(new Runnable() {
            public void run()
            {
                executorService.shutdown();
            }
        });

        return executorService;
    }

    public static boolean isThreadInExecutor(final Thread candidateThread)
    {
        // Matches by name prefix. Threads from ProjectExecutor, named "Project Thread...", do not
        // match.
        return candidateThread.getName().startsWith(EXECUTOR_THREAD_NAME_PREFIX);
    }
}
