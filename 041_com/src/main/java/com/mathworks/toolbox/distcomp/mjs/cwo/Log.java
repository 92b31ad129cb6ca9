/*
 * Gives this package one logger, which first calls RootLog.init when the class loads and then
 * looks up the logger by package name.
 */
package com.mathworks.toolbox.distcomp.mjs.cwo;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

public final class Log {
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        RootLog.init();
        return Logger.getLogger(Log.class.getPackage().getName());
    }
}
