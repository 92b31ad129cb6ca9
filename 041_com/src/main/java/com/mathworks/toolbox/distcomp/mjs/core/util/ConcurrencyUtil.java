package com.mathworks.toolbox.distcomp.mjs.core.util;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Collection of convenience methods for common concurrency scenarios.
 */
public final class ConcurrencyUtil {
    /** Default keep alive time for threads in a thread pool */
    private static final Long THREAD_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(1);

    /**
     * Static helpers only; the class is never instantiated.
     */
    private ConcurrencyUtil() {
        // Intentionally empty
    }

    /**
     * Create and return a new {@link ThreadPoolExecutor} containing numThreads
     * threads that time out when idle, a task queue of capacity
     * Integer.MAX_VALUE and a new named thread factory.
     * <p>
     * Keep alive time will be 1 minute.
     * 
     * @param threadBaseName The base name for the threads in the pool. Required.
     * @param numThreads     The number threads in the pool. Must be greater than
     *                       zero.
     */
    public static ThreadPoolExecutor createThreadPool(String threadBaseName, int numThreads) {
        // THREAD_TIMEOUT_MILLIS is 60000 ms, so idle threads exit after one minute.
        return createThreadPool(threadBaseName, numThreads, THREAD_TIMEOUT_MILLIS);
    }

    /**
     * Create and return a new {@link ThreadPoolExecutor} containing numThreads
     * threads that time out when idle, a task queue of capacity
     * Integer.MAX_VALUE and a new named thread factory.
     *
     * @param threadBaseName      The base name for the threads in the pool. Required.
     * @param numThreads          The number threads in the pool. Must be greater than
     *                            zero.
     * @param keepAliveTimeMillis The keep alive time for any threads in the pool.
     *                            Must be greater than zero.
     */
    public static ThreadPoolExecutor createThreadPool(String threadBaseName, int numThreads,
            long keepAliveTimeMillis) {
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past numThreads and extra tasks wait in the queue. The constructor throws
        // IllegalArgumentException if numThreads is zero or negative.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(numThreads, //
                numThreads, //
                keepAliveTimeMillis, //
                TimeUnit.MILLISECONDS, //
                new LinkedBlockingQueue<Runnable>(), //
                createThreadFactory(threadBaseName));
        // Lets even core threads die when idle, so an unused pool holds no threads. This call
        // throws IllegalArgumentException unless keepAliveTimeMillis is greater than zero.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Create a new ScheduledExecutorService with a new named thread factory.
     * 
     * @param threadBaseName The base name for the threads in the pool. Required.
     */
    public static ScheduledExecutorService createScheduledExecutor(String threadBaseName) {
        // One thread runs every scheduled task in turn.
        return Executors.newSingleThreadScheduledExecutor(createThreadFactory(threadBaseName));
    }

    /**
     * Create a new ScheduledExecutorService with a new named thread factory.
     * 
     * @param threadBaseName The base name for the threads in the pool. Required.
     * @param numThreads     The number threads in the pool. Must be greater than
     *                       zero.
     */
    public static ScheduledExecutorService createScheduledExecutor(String threadBaseName, int numThreads) {
        return Executors.newScheduledThreadPool(numThreads, createThreadFactory(threadBaseName));
    }

    /**
     * Run some runnable code asynchronously. Execution starts immediately.
     *
     * @param owner    The owner of the task. Typically this - for instance runAsync(this, doSomeWork).
     * @param runnable Actual work to be run.
     */
    public static void runAsync(Object owner, Runnable runnable) {
        // Zero delay, so the task runs as soon as the new thread starts.
        runAsync(owner, runnable, 0L, TimeUnit.NANOSECONDS);
    }

    /**
     * Run some runnable code asynchronously. Execution starts after the given delay.
     *
     * @param owner     The owner of the task. Typically this - for instance runAsync(this, doSomeWork).
     * @param runnable  Actual work to be run.
     * @param delay     How long to wait before execution.
     * @param timeUnit  The time unit to use for scheduling the delay.
     */
    public static void runAsync(Object owner, Runnable runnable, long delay, TimeUnit timeUnit) {
        // A fresh single-thread executor for every call. The thread name uses the owner's class
        // name, and a null owner throws NullPointerException here.
        ScheduledExecutorService executor = createScheduledExecutor(owner.getClass().getSimpleName() + " runAsync()");
        executor.schedule(runnable, delay, timeUnit);
        // By default, shutdown does not drop the already scheduled task. It still runs after the
        // delay, and then the thread exits.
        executor.shutdown();
    }
    
    /**
     * Shared helper method for constructing a new thread factory with the
     * specified name base. An ID will be appended to this base name.
     * 
     * @param threadBaseName
     *            The common root of all thread names. Required.
     * @return A thread factory using the specified name base that logs uncaught
     *         exceptions to the distcomp Logger.
     */
    public static NamedThreadFactory createThreadFactory(String threadBaseName) {
        // Every pool built here uses this factory, so uncaught task exceptions go to
        // Logger.LOGGER.
        return NamedThreadFactory.createDaemonThreadFactory(threadBaseName, Logger.LOGGER);
    }
}
