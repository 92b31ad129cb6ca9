package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

/**
 * Holds the common logger for objects in this package.
 */
public final class Log {

    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        // Root logging is initialised before this package's logger is created.
        RootLog.init();
        return Logger.getLogger(Log.class.getPackage().getName());
    }

}
