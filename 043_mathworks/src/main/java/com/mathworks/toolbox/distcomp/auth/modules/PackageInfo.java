package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * PackageInfo for the com.mathworks.toolbox.distcomp.auth.modules package.
 */
public final class PackageInfo {

    /**
     * Logger for this package.
     */
    public static final Logger LOGGER = initializeLogger();
    
    // Create Logger for this package, after the parent package's logger exists
    private static Logger initializeLogger() {
        Logger packageLogger = com.mathworks.toolbox.distcomp.auth.PackageInfo.LOGGER;
        packageLogger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        packageLogger.setLevel(DistcompLevel.ALL);
        return packageLogger;
    }
    
}
