package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * This class is used to hold package level utilities for this package, such
 * as the package-level logger.
 */
public final class PackageInfo {
    public static final Logger LOGGER = initializeLogger();

    /**
     * Initialize the root log, get the package-level logger using the package name,
     * and set its level to ALL.
     */
    private static Logger initializeLogger() {
        // This runs once, during class initialization, before the package logger is fetched.
        RootLog.init();

        // The name is the package name. Loggers named after classes in this package are its
        // children in java.util.logging.
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);

        return logger;
    }
}
