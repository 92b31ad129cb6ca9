package com.mathworks.toolbox.distcomp.configui;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * A class that represents information for the Configuration UI package.
 */
public final class PackageInfo {

    /** The default-level Logger for the Distcomp Config UI package */
    public static final Logger LOGGER = initializeLogger(); 
    
    /**
     * Reading the parent LOGGER forces the parent PackageInfo class to initialize, so the parent
     * logger is set up before this child. The local is otherwise unused.
     */
    private static Logger initializeLogger() {
        // Ensures the parent package logger is initialized first
        Logger parent = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
        // Named after this package, so it is a child of the parent package logger.
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        // ALL lets every record through this logger; handlers may still filter.
        logger.setLevel(DistcompLevel.ALL);
        return logger;
}
}
