/*
 * Provides one shared logger for the package; it is created during class initialization, after
 * RootLog.init() has run, and is named after the package.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

/**
 * Package-level information for the com.mathworks.toolbox.distcomp.mjs.service
 * package.
 */
public final class PackageInfo {
    /**
     * Package-level logger.
     */
    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger() {
        RootLog.init();
        return Logger.getLogger(PackageInfo.class.getPackage().getName());
    }
}
