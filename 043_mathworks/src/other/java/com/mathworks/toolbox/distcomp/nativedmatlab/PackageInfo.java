package com.mathworks.toolbox.distcomp.nativedmatlab;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {
    /** The LOGGER for this package. */
    public static final Logger LOGGER = initializeLogger();
    
    /**
     * Initialize and return the package LOGGER, with its level set to ALL.
     *
     * @return The package LOGGER
     */
    private static Logger initializeLogger() {
        // Ensure com.mathworks.toolbox.distcomp LOGGER is initialized
        Logger parentLogger = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;

        Logger result = Logger.getLogger(PackageInfo.class.getPackage().getName());
        // Gives this logger its own level, so it no longer inherits the level of the parent
        // distcomp logger.
        result.setLevel(DistcompLevel.ALL);
        return result;
    }
}
