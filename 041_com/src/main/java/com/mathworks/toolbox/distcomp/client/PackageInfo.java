package com.mathworks.toolbox.distcomp.client;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

/**
 * Class to hold package info for the Client package.
 */
public final class PackageInfo
{
    /**
     * Package logger for com.mathworks.toolbox.distcomp.client
     */
    public static final Logger LOGGER = initializeLogger();

    /**
     * Initializes the package logger.
     */
    private static Logger initializeLogger()
    {
        // Forces RootLog setup before the package logger is looked up by name.
        RootLog.init();
        final Logger rootLogger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        return rootLogger;
    }
}
