package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Define the common resources for the transfer classes.
 *
 */
public final class PackageInfo {

    /** This Logger is accessible by the transfer classes. */
    public static final Logger LOGGER = initializeLogger();

    /**
     * Initialize the package-level logger.
     * 
     * @return the initialized logger
     */
    private static Logger initializeLogger() {
        // Touch the parent package logger so that it is initialized first.
        Logger rootLogger = com.mathworks.toolbox.distcomp.pmode.PackageInfo.LOGGER;
        // This is named after the package, so it is a child of the pmode package logger and
        // inherits its handlers.
        Logger logger = Logger.getLogger(
                PackageInfo.class.getPackage().getName());
        // At level ALL, this logger passes every record on, so any filtering happens in the
        // handlers.
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
