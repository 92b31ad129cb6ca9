/*
 * Holds the package-wide logger, created at class initialization after RootLog.init() and named
 * after this package.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

public final class PackageInfo {
    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger() {
        RootLog.init();
        return Logger.getLogger(PackageInfo.class.getPackage().getName());
    }

}
