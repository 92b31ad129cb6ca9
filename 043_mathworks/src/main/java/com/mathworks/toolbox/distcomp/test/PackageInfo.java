package com.mathworks.toolbox.distcomp.test;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Package-level information, including the logger for the package.
 *
 */
public final class PackageInfo {

    /**
     * The logger used for logging in this package.
     */
    public static final Logger LOGGER = initializeLogger();

    /**
     * Private helper to initialize the package-level logger.
     */
    private static Logger initializeLogger() {
        // Touch the parent logger so the parent package is set up first
        final Logger parentLogger = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
        // Named after this package, so it is a child of the parent package logger touched above.
        final Logger distcompLogger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        // ALL lets every record of this package through at this logger.
        distcompLogger.setLevel(DistcompLevel.ALL);
        return distcompLogger;
    }
}
