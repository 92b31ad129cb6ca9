package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Package information.
 */
final class PackageInfo {

    /**
     * Logger for this package. It is a child of the parent package LOGGER.
     */
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        // Ensures the parent package logger is initialized first
        final Logger parentLogger = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
        final Logger retVal = Logger.getLogger(PackageInfo.class.getPackage().getName());
        retVal.setLevel(DistcompLevel.ALL);
        return retVal;
    }
}
