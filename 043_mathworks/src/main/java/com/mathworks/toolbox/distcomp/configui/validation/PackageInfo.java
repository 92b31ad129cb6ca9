package com.mathworks.toolbox.distcomp.configui.validation;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Package-local information and utilities for the package
 * com.mathworks.toolbox.distcomp.configui.validation.
 *
 */
public final class PackageInfo
{
    /** This package's logger. */
    public static final Logger LOGGER = initializeLogger();

    /**
     * Initializes the logger for this package.
     *
     * @return this package's logger
     */
    private static Logger initializeLogger()
    {
        //makes sure the parent package's logger is initialized first
        Logger logger = com.mathworks.toolbox.distcomp.configui.PackageInfo.LOGGER;

        //get the logger
        Class<?> myClass = PackageInfo.class;
        Package myPack = myClass.getPackage();
        // Reading the parent package's logger above forces that class to initialize first, so the
        // parent logger exists before this child logger is created. The local variable is then
        // reused for this package's logger.
        logger = Logger.getLogger(myPack.getName());

        //set the logging level specific to this package
        logger.setLevel(DistcompLevel.ALL);

        return logger;
    }
}
