package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.RootLog;

/**
 * The logger of the cluster access package, under the cluster root log.
 */
public final class Logger {
    public static final java.util.logging.Logger LOGGER = initializeLogger();

    private Logger() {
    }

    private static java.util.logging.Logger initializeLogger() {
        RootLog.init();
        return java.util.logging.Logger.getLogger(Logger.class.getPackage().getName());
    }
}
