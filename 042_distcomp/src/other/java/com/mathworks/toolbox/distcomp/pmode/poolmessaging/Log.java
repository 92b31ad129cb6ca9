package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.PackageInfo;

import java.util.logging.Logger;

/**
 * Provides the logger for this package, with its level set to log everything.
 */
public final class Log {

    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        final Logger logger = PackageInfo.LOGGER;
        final String rootName = Log.class.getPackage().getName();
        final Logger rootLogger = Logger.getLogger(rootName);
        // Setting the package root logger to ALL lets records from this package pass the
        // logger-level check. Handlers may still filter them.
        rootLogger.setLevel(DistcompLevel.ALL);
        return rootLogger;
    }
}
