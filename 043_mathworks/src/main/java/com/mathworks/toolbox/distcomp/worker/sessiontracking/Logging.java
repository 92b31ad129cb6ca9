/*
 * Holds one static logger, named after this package and set to accept every level, which the
 * sessiontracking classes share for warnings and lifecycle output.
 */
package com.mathworks.toolbox.distcomp.worker.sessiontracking;

import com.mathworks.toolbox.distcomp.worker.PackageInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides a single package-level logger for sessiontracking.
 */
public final class Logging {
    public static final Logger LOGGER = initializeLogger();

    private Logging() {
    }

    private static Logger initializeLogger() {
        final Logger parentLogger = PackageInfo.LOGGER;
        Logger logger = Logger.getLogger(Logging.class.getPackage().getName());
        // With Level.ALL, this logger drops no records itself, so its handlers decide what gets
        // through.
        logger.setLevel(Level.ALL);
        return logger;
    }
}
