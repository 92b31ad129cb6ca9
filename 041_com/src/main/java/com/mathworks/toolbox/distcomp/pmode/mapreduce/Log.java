package com.mathworks.toolbox.distcomp.pmode.mapreduce;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

public final class Log {

    /**
     * Initialized when the class loads, so RootLog is set up before any use of LOGGER.
     */
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        // make sure that the RootLog has been initialized
        RootLog.init();
        // RootLog.init must run before the logger is fetched. The logger name is this package's
        // name.
        return Logger.getLogger(Log.class.getPackage().getName());
    }
}
