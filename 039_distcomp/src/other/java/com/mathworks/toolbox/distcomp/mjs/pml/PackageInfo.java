/*
 * Builds this package's shared logger once, when the class loads: RootLog.init runs first, then
 * the logger named after the package is fetched.
 */
package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Container for logger, etc. for this package.
 */
public final class PackageInfo {
    // Class fields ---------------------------

    public final static Logger LOGGER = initializeLogger();

    /**
     * Initialize the logger.
     */
    private static Logger initializeLogger() {
        RootLog.init();
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage()
                .getName());
        // The level is set to DistcompLevel.ALL, so this logger filters out no messages by level.
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
