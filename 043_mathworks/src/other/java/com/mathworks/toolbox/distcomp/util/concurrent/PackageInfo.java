package com.mathworks.toolbox.distcomp.util.concurrent;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Package information.
 */
public final class PackageInfo {

    public static final Logger LOGGER = initializeLogger();

    // Initialize the logger.  The parent package logger is read first so
    // that it is set up before this package's logger.
    private static Logger initializeLogger() {
        final Logger parentLogger = com.mathworks.toolbox.distcomp.util.PackageInfo.LOGGER;
        final Logger pkgLocalLogger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        // ALL means this logger filters nothing itself, so every record is passed on to its
        // handlers and its parents' handlers.
        pkgLocalLogger.setLevel(DistcompLevel.ALL);
        return pkgLocalLogger;
    }
}
