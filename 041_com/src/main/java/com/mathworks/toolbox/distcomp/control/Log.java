/*
 * Holds the package logger, created once at class load after RootLog.init() has run.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

public final class Log {
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        RootLog.init();
        return Logger.getLogger(Log.class.getPackage().getName());
    }
}
