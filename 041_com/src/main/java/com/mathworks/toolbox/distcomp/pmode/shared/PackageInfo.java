package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

public final class PackageInfo {
    /**
     * The root logger for this package.
     */
    public static final Logger LOGGER = initializeLogger();

    /**
     * Cause the RootLog static initializer to execute if not already run, and then create the logger.
     */
    private static Logger initializeLogger() {
        RootLog.init();
        // Named after this package, so java.util.logging settings for that name also reach child
        // loggers.
        return Logger.getLogger(PackageInfo.class.getPackage().getName());
    }
}
