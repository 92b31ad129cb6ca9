package com.mathworks.toolbox.distcomp.logging;

import java.util.logging.Logger;

/**
 * Utility class to initialize basic settings for logging in this package.
 *
 */
public final class PackageInfo {
    
    
    /** The top level logger for the entire package */
    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger() {
        
        // Make sure the parent package logger is initialized first.
        Logger packageLogger = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
        // Reading the parent PackageInfo.LOGGER above forces that class to initialize first, so
        // the parent logger exists before this child is created.
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        
        // Set the level to ALL so that all messages are published by the logger.
        logger.setLevel(DistcompLevel.ALL);
        
        return logger;
    }

}
