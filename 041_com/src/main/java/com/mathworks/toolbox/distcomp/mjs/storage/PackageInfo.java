package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

/**
 * Provides information about the <code>com.mathworks.toolbox.distcomp.mjs.storage</code>
 * package.
 */
public final class PackageInfo {

    /**
     * A class wide, namespace specific, Logger used for diagnostic message logging.
     */
    public static final Logger LOGGER = initializeLogger();

    /**
     * Creates the class wide Logger.
     */
    private static Logger initializeLogger() {
        // RootLog.init runs first, once when the class is initialized, before the package logger
        // is obtained.
        RootLog.init();
        // Named after this package, so loggers in its subpackages have this one as an ancestor.
        return Logger.getLogger(PackageInfo.class.getPackage().getName());
    }
}
