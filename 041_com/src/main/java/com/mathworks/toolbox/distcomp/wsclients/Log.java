/*
 * Holds the package's shared logger, created once on class load after RootLog.init has run.
 */
package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

public final class Log {
    public static final Logger LOGGER;

    static {
        LOGGER = initializeLogger();
    }

    private static Logger initializeLogger() {
        RootLog.init();
        return Logger.getLogger(Log.class.getPackage().getName());
    }
}
