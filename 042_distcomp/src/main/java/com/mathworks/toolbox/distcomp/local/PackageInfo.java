package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Package-level information for the local scheduler package.
 */
public final class PackageInfo {

    /**
     * Package-level logger object
     */
    public static final Logger LOGGER = initializeLogger();

    /**
     * Initialize static fields: a logger.
     */
    private static Logger initializeLogger() {
        // Touch the parent package logger so that it is initialised first
        final Logger baseLogger = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;

        // Create a logger for ourselves - we use this to actually execute
        // logging
        final Logger logger = Logger.getLogger(PackageInfo.class.getPackage()
                .getName());

        // Default to DISTCOMP_ALL logging
        logger.setLevel(DistcompLevel.ALL);
        // The level is set on this package's logger only. Records at every Distcomp level pass it
        // and are also handed to the parent logger's handlers.
        return logger;
    }
}
