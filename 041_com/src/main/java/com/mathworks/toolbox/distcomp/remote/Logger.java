/*
 * Supplies the logger for this package name, running RootLog.init() first; the logger is created
 * once, when the class initializes.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.RootLog;

public final class Logger {
    public static final java.util.logging.Logger LOGGER = initializeLogger();

    private static java.util.logging.Logger initializeLogger() {
        RootLog.init();
        return java.util.logging.Logger.getLogger(Logger.class.getPackage().getName());
    }
}
