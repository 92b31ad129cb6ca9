package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

/**
 * Maintains information about this package that can be read by calling code. All members should be
 * public static.
 */
public final class PackageInfo {

    /**
     * The logger for code in the workunit package.
     */
    public static final Logger LOGGER = initializeLogger();
    
    /**
     * RootLog.init() runs before the logger is fetched, so the package logger is created under the
     * root logging setup. This happens once, during class initialisation.
     */
    private static Logger initializeLogger() {
        RootLog.init();
        return Logger.getLogger(PackageInfo.class.getPackage().getName());
    }
}
