package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {
    /**
     * Shared logger for the package.
     */
    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger() {
        // referencing the parent package's logger makes sure it is created first
        Logger parentLogger = com.mathworks.toolbox.distcomp.admincenter.testing.infra.PackageInfo.LOGGER;
        // Named after this package, so it is a child of the parent package logger. Level ALL
        // leaves filtering to the handlers.
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
