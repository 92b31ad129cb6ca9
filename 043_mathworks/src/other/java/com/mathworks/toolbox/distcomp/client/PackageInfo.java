package com.mathworks.toolbox.distcomp.client;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo
{
    /**
     * Created once during class initialization; initializeLogger makes sure the parent package
     * logger exists first.
     */
    public static final Logger LOGGER = initializeLogger();
    private static Logger initializeLogger()
    {
        // Ensure that the parent package logger has been initialized before we obtain the
        // Logger for this package.
        final Logger rootLogger = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
        
        final Package thisPackage = PackageInfo.class.getPackage();
        // The name is this class's package name, so in the Logger namespace this logger is a child
        // of the parent package's logger.
        final Logger packageLogger = Logger.getLogger(thisPackage.getName());
        // An explicit level is set on this logger, so it no longer inherits the parent's level.
        packageLogger.setLevel(DistcompLevel.ALL);        
        return packageLogger;
    }
}
