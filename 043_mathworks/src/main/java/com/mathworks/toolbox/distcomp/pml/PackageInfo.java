package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Package level information for the pml package.
 */
public final class PackageInfo {
    
    /** The package logger for the pml package. */
    public static final Logger LOGGER = initializeLogger();
    
    /* Initialise package level logging */
    private static Logger initializeLogger() {
        // Make the root distcomp package initialise first as it's a parent of the pml package.
        final Logger dcsRoot = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
        // The root LOGGER was read above only to force its class to initialise first, so the
        // parent logger is configured before this child. Level ALL leaves filtering to the
        // handlers.
        final Logger packageLogger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        packageLogger.setLevel(DistcompLevel.ALL);
        
        return packageLogger;
    }
}
