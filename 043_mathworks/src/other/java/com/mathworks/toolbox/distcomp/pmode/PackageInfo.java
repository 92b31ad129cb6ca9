/*
 * Provides the package-wide logger, found by package name with its level set to ALL, after first
 * reading the parent package's logger so that its class initializes.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {
    
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        Logger logger = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
        Logger packageLogger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        packageLogger.setLevel(DistcompLevel.ALL);
        return packageLogger;
    }

}
