/*
 * Creates this package's shared logger once, at class load, named after the package and only after
 * RootLog.init has run.
 */
package com.mathworks.toolbox.distcomp.util.concurrent;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

public final class PackageInfo {

    public static final Logger LOGGER;

    private static Logger initializeLogger() {
        RootLog.init();

        final String packageName = PackageInfo.class.getPackage().getName();
        return Logger.getLogger(packageName);
    }

    static {
        LOGGER = initializeLogger();
    }

}
