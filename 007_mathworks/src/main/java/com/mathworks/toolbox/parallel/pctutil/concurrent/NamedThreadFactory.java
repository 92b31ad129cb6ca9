/*
 * Thread factory that names each new thread with a fixed prefix plus a per-factory counter, sets
 * its daemon flag and attaches an uncaught-exception handler. The three static factory methods are
 * the only way to build one. Two of them use the nested handler, which logs any throwable that
 * ends a thread at SEVERE. The third takes a handler from the caller. The logger also records each
 * created thread at FINEST.
 */
package com.mathworks.toolbox.parallel.pctutil.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 A ThreadFactory implementation that gives each thread a name with a
 common prefix, and that logs exceptions to the supplied logger.
 */
public final class NamedThreadFactory implements ThreadFactory {

    private static final boolean DAEMON = true;
    private static final boolean NOT_DAEMON = false;

    public static NamedThreadFactory createThreadFactory(final String prefix, final Logger logger) {
        return new NamedThreadFactory(prefix, logger, NOT_DAEMON, new LoggingUncaughtExceptionHandler(logger));
    }

    public static NamedThreadFactory createDaemonThreadFactory(final String prefix, final Logger logger) {
        return new NamedThreadFactory(prefix, logger, DAEMON, new LoggingUncaughtExceptionHandler(logger));
    }

    /**
     * Here the logger only traces thread creation; uncaught exceptions go to the supplied handler
     * instead of being logged.
     */
    public static NamedThreadFactory createDaemonThreadFactory(final String prefix, final Logger logger, final Thread.UncaughtExceptionHandler exceptionHandler) {
        return new NamedThreadFactory(prefix, logger, DAEMON, exceptionHandler);
    }

    private NamedThreadFactory(final String prefix, final Logger logger, final boolean daemon, final Thread.UncaughtExceptionHandler exceptionHandler) {
        fPrefix = prefix;
        fLogger = logger;
        fDaemon = daemon;
        fExceptionHandler = exceptionHandler;
    }

    /*
     * Thread names will be of the form fPrefix + fCounter.getAndIncrement();
     */
    private final AtomicInteger fCounter = new AtomicInteger(0);

    private final String fPrefix;
    private final Thread.UncaughtExceptionHandler fExceptionHandler;
    private final Logger fLogger;
    private final boolean fDaemon;

    @NotNull
    @Override
    public Thread newThread(@NotNull final Runnable r) {
        // getAndIncrement is atomic, so concurrent calls get distinct suffixes: with prefix
        // "FileDeleter" the threads are FileDeleter0, FileDeleter1 and so on.
        final String name = fPrefix + fCounter.getAndIncrement();
        final Thread thread = new Thread(r, name);
        thread.setDaemon(fDaemon);
        thread.setUncaughtExceptionHandler(fExceptionHandler);
        // The guard skips building the message string when FINEST is disabled.
        if (fLogger.isLoggable(Level.FINEST)) {
            fLogger.finest("Created new Thread " + name);
        }
        return thread;
    }

    private static class LoggingUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        LoggingUncaughtExceptionHandler(final Logger logger) {
            fLogger = logger;
        }

        @Override
        public void uncaughtException(final Thread thread, final Throwable throwable) {
            // The throwable is also passed as the log parameter, so the stack trace is recorded,
            // not only toString.
            fLogger.log(Level.SEVERE, "Thread: " + thread.getName() + ", terminated with " + throwable.toString() + ":",
                        throwable);
        }

        private final Logger fLogger;
    }

}
