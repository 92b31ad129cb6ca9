/*
 * Sets up the logger for this package when the class loads. It first reads the parent package's
 * LOGGER so that logger exists, then gets the logger named after this package and sets its level
 * to DistcompLevel.ALL.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        // Make sure the parent package logger is initialized first
        final Logger parentLogger = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
        final Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
