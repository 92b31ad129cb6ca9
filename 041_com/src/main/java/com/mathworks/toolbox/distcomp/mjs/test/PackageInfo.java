package com.mathworks.toolbox.distcomp.mjs.test;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

/**
 * <p>PackageInfo provides the java logger for this package.  The java logger
 * will help log fine messages, and should be used by any class in the package.
 */
public final class PackageInfo {

    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {

        // Root logging must be initialised before the package logger is fetched, so this logger
        // picks up that configuration.
        RootLog.init();
        return Logger.getLogger(PackageInfo.class.getPackage().getName());
    }
}
