package com.mathworks.toolbox.distcomp.sysadmin.navigation;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * A class to contain package-level constants.
 */
final class PackageInfo {

    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        // Touch the parent package logger so that it is initialized first
        final Logger superPackageLogger =
                com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
        // The logger is named after this package.
        final String packageName = PackageInfo.class.getPackage().getName();
        final Logger packageLogger = Logger.getLogger(packageName);
        // The level is set on this package logger explicitly instead of being inherited.
        packageLogger.setLevel(DistcompLevel.ALL);
        return packageLogger;
    }
}
