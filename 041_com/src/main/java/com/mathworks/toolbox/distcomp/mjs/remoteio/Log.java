/*
 * Gives this package one shared logger, named after the package and built once at class load,
 * after RootLog.init runs.
 */
package com.mathworks.toolbox.distcomp.mjs.remoteio;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

public class Log {

    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        RootLog.init();
        final String logName = Log.class.getPackage().getName();
        return Logger.getLogger(logName);
    }
}
