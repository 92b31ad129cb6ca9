package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * This class is used to hold the logger for this package
 */
public final class PackageInfo {
     public static final java.util.logging.Logger LOGGER = initializeLogger();

    /**
     * Initialize the logger in the PackageInfo class.
     * @return The package logger
     */
    private static Logger initializeLogger() {
        RootLog.init();
        final Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }

}
