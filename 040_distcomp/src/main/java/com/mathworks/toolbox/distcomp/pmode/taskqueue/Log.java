/*
 * Holds the package-wide logger; RootLog.init() runs before the first logger lookup for this
 * package name.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

public final class Log {

    public static final Logger LOGGER = initializeLogger();

    private Log() {
    }

    private static Logger initializeLogger() {
        RootLog.init();
        return Logger.getLogger(Log.class.getPackage().getName());
    }
}
