package com.mathworks.toolbox.distcomp.admincenter;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Performs package-wide initialization for the Admin Center.
 */
public final class PackageInfo {
    /**
     * Logger to be shared among all Admin Center classes.
     */
    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger() {
        /* Ensure that parent has been initialized. */
        Logger acparent = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
        
        // Reading the parent LOGGER above loads the parent PackageInfo class first, so its logger
        // exists before this child logger is created.
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        // Every message level is passed on to this logger.
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
