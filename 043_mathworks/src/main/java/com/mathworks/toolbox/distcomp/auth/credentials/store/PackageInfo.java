package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * As part of the set of classes for storing persistent
 * {@link com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken}s
 * the logger is registered in here.
 */
public final class PackageInfo {
    /**
     * Set once when the class loads, so every user shares one configured logger.
     */
    public static final Logger LOGGER = initializeLogger();

    /**
     * Note that the logger uses all the levels from DistcompLevel.
     */
    private static Logger initializeLogger() {
        // Touch the parent package logger so it is initialized first
        Logger parent = com.mathworks.toolbox.distcomp.auth.credentials.PackageInfo.LOGGER;
        // Named after this package, so it sits below the credentials package logger in the logger
        // hierarchy.
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        // ALL lets every record through this logger and leaves filtering to handlers.
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
