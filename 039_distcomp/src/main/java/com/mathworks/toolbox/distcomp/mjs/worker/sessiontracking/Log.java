package com.mathworks.toolbox.distcomp.mjs.worker.sessiontracking;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holder class for the {@link #LOGGER} of this package.
 */
public final class Log {
    
    /**
     * Log where information required for diagnosing issues with the {@code Trackable} and
     * {@code LifecycleReporter} logic should be recorded.
     */
    public static final Logger LOGGER = initializeLogger();
    
    /**
     * Holder only; never instantiated.
     */
    private Log() { }
    
    /**
     * Creates the logger used by this package.
     *
     * @return logger
     */
    private static Logger initializeLogger() {
        // Runs once, before the package logger is fetched.
        RootLog.init();
        
        final Logger logger = Logger.getLogger(Log.class.getPackage().getName());
        // ALL means this logger's own level filters nothing, though its handlers may still filter.
        logger.setLevel(Level.ALL);
        return logger;
    }
}
