/*
 * Holds this package's logger and initialises the distcomp root logging before the package logger
 * is fetched.
 */
package com.mathworks.toolbox.distcomp.mjs.directoryservice;

import com.mathworks.toolbox.distcomp.RootLog;

public final class Logger {
    public static final java.util.logging.Logger LOGGER = initializeLogger();
    
    private Logger() {}
    
    /**
     * Runs once, when the static field is initialised.
     */
    private static java.util.logging.Logger initializeLogger() {
        RootLog.init();
        return java.util.logging.Logger.getLogger(Logger.class.getPackage().getName());
    }
}
