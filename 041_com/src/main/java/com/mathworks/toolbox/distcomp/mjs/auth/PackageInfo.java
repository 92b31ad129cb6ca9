package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

/**
 * This class contain information related to the package of this class.
 */
public final class PackageInfo {
    /**
     * Initialised when the class loads, so the first use of LOGGER triggers RootLog.init.
     */
    public static final Logger LOGGER = initializeLogger();

    /**
     * Creates logger for this package.
     */
    private static Logger initializeLogger() {
        // Runs before the package logger is obtained.
        RootLog.init();
        return Logger.getLogger(PackageInfo.class.getPackage().getName());
    }
}
