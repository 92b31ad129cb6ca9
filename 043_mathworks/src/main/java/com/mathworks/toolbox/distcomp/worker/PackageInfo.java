package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * 
 * Package-wide constants.
 *
 */
public final class PackageInfo {
    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger() {
        // Ensure the parent logger has been initialized.
        Logger parent = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
        // Set the log level for this package's logger.
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName()); 
        // At level ALL this logger discards no record itself, so every record reaches the
        // handlers.
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
