package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Provide general information about the com.mathworks.toolbox.distcomp.util package.
 */
final public class PackageInfo {

    /** The logger for the com.mathworks.toolbox.distcomp.util package. */
    public static final Logger LOGGER = initializeLogger();
   
    /**
     * Initialises the Logger for the com.mathworks.toolbox.distcomp.util
     * package.
     *
     * @return the Logger for this package.
     */
    private static Logger initializeLogger() {
        // Make sure the distcomp parent logger is initialised first.
        Logger parentLogger = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;

        // Get this package's logger and set it to log everything.
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        // Level ALL only stops this logger from filtering; handlers still decide what is output.
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
