/*
 * Supplies the package's shared logger, built once when the class loads: RootLog is initialized
 * first, then a logger named after this package is fetched and set to DistcompLevel.ALL.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Package information.
 * 
 */
public final class PackageInfo {

    /** MJS package logger with initialization. */
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        RootLog.init();
        // The name comes from the package, so each class here that uses LOGGER logs through one
        // logger.
        final Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
