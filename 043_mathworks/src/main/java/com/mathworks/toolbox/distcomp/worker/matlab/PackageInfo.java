/*
 * Creates this package's logger once, during class initialisation: the parent package's logger is
 * touched first so it exists before this child logger, whose level is then set to ALL.
 */
package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {

    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger() {
        
        // Make sure the top-level logger group is initialised.
        com.mathworks.toolbox.distcomp.PackageInfo.LOGGER.getClass();
        
        final Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
    
}
