/*
 * Provides the package-wide logger, named after this package and set to DistcompLevel.ALL.
 * Creating it first touches the parent package's LOGGER, so that logger is initialized beforehand.
 */
package com.mathworks.toolbox.distcomp.configui.properties;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {

    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger() {
        // Ensure our parent package logger is initialized.
        com.mathworks.toolbox.distcomp.PackageInfo.LOGGER.getClass();
        
        final Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
