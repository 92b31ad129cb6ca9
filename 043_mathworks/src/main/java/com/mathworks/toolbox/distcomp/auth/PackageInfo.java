/*
 * Holds this package's logger, created once at class load and named after the package.
 */
package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {

    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        // Makes sure the parent package logger is initialised first.
        final Logger mainLogger = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
        final Logger logger;
        // Logger.getLogger with the same package name elsewhere returns this same configured
        // instance.
        logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
