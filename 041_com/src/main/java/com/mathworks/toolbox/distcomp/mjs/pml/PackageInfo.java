package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

/**
 * This class is intended to provide system information about a particular
 * package.
 * 
 */
public final class PackageInfo {
    /**
     * The logger is created based on the package name, after the root log
     * has been initialized.
     */
    public static final Logger LOGGER = initializeLogger();

    /**
     * Initialize the root log, then create the logger for this package.
     */
    private static Logger initializeLogger() {
        // The root log must be initialized before this logger is created. This runs once, when the
        // class is first initialized.
        RootLog.init();
        return Logger.getLogger(PackageInfo.class.getPackage().getName());
    }
}
