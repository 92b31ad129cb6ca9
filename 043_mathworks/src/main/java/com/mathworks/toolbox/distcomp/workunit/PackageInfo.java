package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * This class is responsible for initializing the logger of this package.
 */
public final class PackageInfo {

    /**
     * This is set when the class is first initialised. initializeLogger touches the parent package
     * logger before creating this one.
     */
    public static final Logger LOGGER = initializeLogger();

    /*
     * Set up logger for this package
     */
    private static Logger initializeLogger() {
        // referencing the parent package logger makes sure it is initialized first
        final Logger parentLogger = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
        // The logger is named after the package, so it sits beneath the parent package logger in
        // the dotted logging hierarchy.
        final String name = PackageInfo.class.getPackage().getName();
        final Logger newLogger = Logger.getLogger(name);

        // One of the levels from DistcompLevel should be set here
        newLogger.setLevel(DistcompLevel.ALL);

        // The level is ALL, so every record reaches the handlers and the filtering is left to
        // them.
        return newLogger;
    }
}
