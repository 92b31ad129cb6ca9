package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Just a place to push package-wide constants (just one thus far).
 * 
 */
public final class PackageInfo {
    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger() {
        // Make sure the parent package logger is initialized first.
        Logger ancestor = com.mathworks.toolbox.distcomp.pmode.PackageInfo.LOGGER;
        // Named after the package so that it is a child of the parent package logger in the
        // logging hierarchy.
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
