package com.mathworks.toolbox.distcomp.ui;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {

    /** Application Logger. */
    public static final Logger LOGGER = initializeLogger();

    /**
     * Initialize the application logger. The level of the logger is set to DistcompLevel.ALL.
     */
    private static Logger initializeLogger() {
        // Touch the parent package logger so that it is initialized first.
        Logger parentLogger = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
        // Named after this package, so in java.util.logging it sits below loggers for the
        // enclosing package names and passes records up to them.
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
