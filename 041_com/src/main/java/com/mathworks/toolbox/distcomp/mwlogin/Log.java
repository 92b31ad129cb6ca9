/*
 * Creates this package's logger once, at class load, running RootLog.init before Logger.getLogger.
 */
package com.mathworks.toolbox.distcomp.mwlogin;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

final class Log
{
    static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger()
    {
        RootLog.init();
        return Logger.getLogger(Log.class.getPackage().getName());
    }
}
