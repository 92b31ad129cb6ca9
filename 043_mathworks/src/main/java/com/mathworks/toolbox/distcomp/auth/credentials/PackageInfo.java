package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Package information (such as the static logger for all classes in this
 * package).
 * 
 */
public final class PackageInfo
{
    // -----------------------------------------------------------------------
    /**
     * Cache a static logger for this package.
     */
    public static final Logger LOGGER = initializeLogger();

    /**
     * Initialize the static logger field for this package.
     */
    private static Logger initializeLogger()
    {
        // Reading the parent package logger makes sure it is initialized first.
        final Logger parentLogger = com.mathworks.toolbox.distcomp.auth.PackageInfo.LOGGER;
        // Named after this package, so it sits under the parent package logger in the logging
        // hierarchy.
        final Logger packageLogger = Logger.getLogger( PackageInfo.class.getPackage().getName() );
        // This logger's own level then lets every record through to its handlers.
        packageLogger.setLevel( DistcompLevel.ALL );
        return packageLogger;
    }
}
