package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Class containing information that all storage classes should have
 * access to.
 */
public final class PackageInfo {

    /**
     * Set during class initialization, so the parent package logger is touched before this logger
     * is configured.
     */
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {

        // Touches the parent package logger so that it is initialized first.
        Logger rootLogger = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
        // Named after this package, so it sits under the parent package logger in the logging
        // hierarchy.
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        // ALL lets every record through at this logger, leaving filtering to levels and handlers
        // higher up.
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
