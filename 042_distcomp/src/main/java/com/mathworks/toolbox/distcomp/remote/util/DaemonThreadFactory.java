package com.mathworks.toolbox.distcomp.remote.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p> Implementation of {@link java.util.concurrent.ThreadFactory} that
 * generates daemon threads.  It also sets a custom uncaught exception handler
 * for all threads which uses {@link java.util.logging.Logger#log(Level, String,
 * Throwable)} to log exceptions to DistComp logging instead of printing the
 * stack trace to console.</p>
 */
public final class DaemonThreadFactory implements ThreadFactory {
    
    private final String fPrefix;
    /**
     * Starts at 0, so the first thread gets the bare prefix plus "0". getAndIncrement is atomic,
     * so concurrent calls never hand out the same suffix.
     */
    private final AtomicInteger fCounter = new AtomicInteger(0);
    private final LoggingUncaughtExceptionHandler fExceptionHandler;
    
    /**
     * <p>Construct a new DaemonThreadFactory.  All Threads that this factory
     * generates will have the given thread name prefix, which is appended with
     * an increasing counter.</p> 
     * 
     * @param namePrefix prefix for all thread names
     */
    /**
     * A factory whose threads are named after it: "DaemonThreadFactory-" and the counter.
     */
    public DaemonThreadFactory() {
        this(DaemonThreadFactory.class.getSimpleName() + "-");
    }

    public DaemonThreadFactory(String namePrefix) {
        fPrefix = namePrefix;
        fExceptionHandler =
                new LoggingUncaughtExceptionHandler(com.mathworks.toolbox.distcomp.remote.Logger.LOGGER);
    }

    /**
     * <p>Construct a new DaemonThreadFactory.  All Threads that this factory
     * generates will have the given thread name prefix, which is appended with
     * an increasing counter.</p>
     * 
     * <p>Any exceptions caught which generate uncaught exceptions will be
     * logged to {@code logger}.</p>
     * 
     * @param namePrefix prefix for all thread names
     * @param logger Logger to log uncaught exceptions to
     */
    public DaemonThreadFactory(String namePrefix, Logger logger) {
        fPrefix = namePrefix;
        fExceptionHandler = new LoggingUncaughtExceptionHandler(logger);
    }
    
    @Override
    public Thread newThread(Runnable command) {
        // For example, the prefix "worker-" gives "worker-0", "worker-1", and so on. A null prefix
        // becomes "null0" through string concatenation.
        String name = fPrefix + fCounter.getAndIncrement();
        Thread result = new Thread(command, name);
        result.setUncaughtExceptionHandler(fExceptionHandler);        
        // Daemon threads do not keep the JVM alive. This must be set before the thread starts,
        // which is why the thread is returned unstarted.
        result.setDaemon(true);
        return result;
    }
    
    private static class LoggingUncaughtExceptionHandler
            implements Thread.UncaughtExceptionHandler {
        
        private final Logger fLogger;
        
        LoggingUncaughtExceptionHandler(Logger logger) {
            fLogger = logger;
        }
        
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // The throwable is passed to the logger so its stack trace goes to the logger's
            // handlers rather than to the console.
            fLogger.log(
                    Level.SEVERE, "Thread: " + t.getName() + ", terminated with error:", e);
        }
    }
}
