/*
 * Provides one package-wide logger, created once during class initialisation after RootLog.init()
 * has run.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

/**
 * Holds the logger instance for com.mathworks.toolbox.distcomp.pmode.poolmessaging
 */
public final class Log {

    /**
     * The logger for com.mathworks.toolbox.distcomp.pmode.poolmessaging
     */
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        // Runs before the logger is fetched, so RootLog's setup comes before any logging in this
        // package.
        RootLog.init();
        return Logger.getLogger(Log.class.getPackage().getName());
    }
}
