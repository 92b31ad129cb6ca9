package com.mathworks.toolbox.distcomp.util.securesocket;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

/**
 * <p>
 * <code>Log</code> handles initialization and retrieval of the {@link Logger} object required for
 * logging runtime information for this package.
 * </p>
 */
public final class Log {

    /** The runtime logger object used to log information to log files. */
    public static final Logger LOGGER = initializeLogger();

    /**
     * <p>
     * Initialize the logger for runtime logging
     * </p>
     * 
     * @return the logger for this package
     */
    private static Logger initializeLogger() {
        
        // do anything you need to set up, when this is first used.
        RootLog.init();
        
        // LOGGER is a static field, so RootLog.init() runs once, when the class loads and before
        // this package's logger is first fetched.
        return Logger.getLogger(Log.class.getPackage().getName());
    }
}
