/*
 * Gives the package one shared logger, created once in the static initializer when the class
 * loads.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Logging access for this package.
 */
public final class PackageInfo {

    /**
     * Logging access for this package.
     */
    public static final Logger LOGGER;

    static {
        LOGGER = initializeLogger();
    }

    private static Logger initializeLogger() {
        // RootLog.init runs before the logger is fetched.
        RootLog.init();
        final Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        // At level ALL, the logger itself passes every record, including the DistcompLevel.FOUR
        // messages.
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
