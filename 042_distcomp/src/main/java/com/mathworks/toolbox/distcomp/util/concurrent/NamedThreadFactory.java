/*
 * Creates threads for executors, each with a numbered name, a daemon flag and an
 * uncaught-exception handler that are all fixed when the factory is built. The static methods
 * choose the daemon flag and the logger, which defaults to PackageInfo.LOGGER. All but the last
 * also wrap that logger in a handler that logs at SEVERE, and the private constructor only stores
 * these choices. Each newThread call reads this state, takes the next number from a shared counter
 * and logs the creation at FINEST.
 */
package com.mathworks.toolbox.distcomp.util.concurrent;

import com.mathworks.toolbox.distcomp.PackageInfo;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class NamedThreadFactory implements ThreadFactory {

    private static final boolean NOT_DAEMON = false;

    private static final boolean DAEMON = true;

    /**
     * Non-daemon threads keep the JVM alive until they finish, so pools built from this factory
     * must be shut down.
     */
    public static NamedThreadFactory createThreadFactory(final String name) {
        return new NamedThreadFactory(name, PackageInfo.LOGGER, NOT_DAEMON,
                new LoggingUncaughtExceptionHandler(PackageInfo.LOGGER));
    }

    public static NamedThreadFactory createThreadFactory(final String name,
                                                         final Logger logger) {
        return new NamedThreadFactory(name, logger, NOT_DAEMON,
                new LoggingUncaughtExceptionHandler(logger));
    }

    public static NamedThreadFactory createDaemonThreadFactory(final String name) {
        return new NamedThreadFactory(name, PackageInfo.LOGGER, DAEMON,
                new LoggingUncaughtExceptionHandler(PackageInfo.LOGGER));
    }

    public static NamedThreadFactory createDaemonThreadFactory(final String name,
                                                               final Logger logger) {
        return new NamedThreadFactory(name, logger, DAEMON,
                new LoggingUncaughtExceptionHandler(logger));
    }

    /**
     * The only factory that takes a caller-supplied handler; the logger is then used just for the
     * FINEST creation messages.
     */
    public static NamedThreadFactory createDaemonThreadFactory(final String name,
                                                               final Logger logger,
                                                               final Thread.UncaughtExceptionHandler exceptionHandler) {
        return new NamedThreadFactory(name, logger, DAEMON, exceptionHandler);
    }

    /**
     * Shared by every thread this factory makes; the atomic getAndIncrement keeps names distinct
     * when threads are created concurrently.
     */
    private final AtomicInteger fCounter = new AtomicInteger(0);

    private final String fPrefix;

    private final Thread.UncaughtExceptionHandler fExceptionHandler;

    private final Logger fLogger;

    private final boolean fDaemon;

    private NamedThreadFactory(final String name,
                               final Logger logger,
                               final boolean daemon,
                               final Thread.UncaughtExceptionHandler exceptionHandler) {
        fPrefix = name;
        fLogger = logger;
        fDaemon = daemon;
        fExceptionHandler = exceptionHandler;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        // Numbering starts at 0 and no separator is added, so a prefix of "worker-" yields
        // "worker-0", "worker-1" and so on.
        final String threadName = fPrefix + fCounter.getAndIncrement();
        final Thread newThread = new Thread(runnable, threadName);
        newThread.setDaemon(fDaemon);
        newThread.setUncaughtExceptionHandler(fExceptionHandler);
        fLogger.finest("Created new Thread " + threadName);
        return newThread;
    }

    private static class LoggingUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        private final Logger fLogger;

        LoggingUncaughtExceptionHandler(final Logger logger) {
            fLogger = logger;
        }

        @Override
        public void uncaughtException(final Thread thread,
                                      final Throwable throwable) {
            // Logs the thread name and the throwable's text, and passes the throwable as well so
            // its stack trace is recorded.
            fLogger.log(Level.SEVERE, "Thread: " + thread.getName() + ", terminated with " + throwable.toString()
                    + ":", throwable);
        }
    }
}
