/*
 * Holds the package-wide logger, created when the class is first used. initializeLogger reads the
 * parent package's logger first so that one is set up before this package's logger, named after
 * the package, is fetched and set to log all levels.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

final class PackageInfo {
    public static final Logger LOGGER;
    
    private static Logger initializeLogger() {
        // Make sure the parent package logger is initialized first.
        Logger parentLogger = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
        Logger newPackageLogger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        newPackageLogger.setLevel(DistcompLevel.ALL);
        return newPackageLogger;
    }
    
    static {
        LOGGER = initializeLogger();
    }
}
