/*
 * Supplies a single static logger named after this package, created only after RootLog.init() has
 * run when the class first loads.
 */
package com.mathworks.toolbox.distcomp.pmode.parfor;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

/**
 * Logging.
 */
public final class Log
{
    public static final Logger LOGGER = initializeLogger();

    private Log()
    {
    }

    private static Logger initializeLogger()
    {
        RootLog.init();
        return Logger.getLogger(Log.class.getPackage().getName());
    }
}
