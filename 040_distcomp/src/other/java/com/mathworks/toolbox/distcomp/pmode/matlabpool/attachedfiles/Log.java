/*
 * Provides a single static logger named after the attached-files package; loading the class first
 * runs RootLog.init, and the private constructor prevents instances.
 */
package com.mathworks.toolbox.distcomp.pmode.matlabpool.attachedfiles;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

public final class Log {
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        RootLog.init();
        return Logger.getLogger(Log.class.getPackage().getName());
    }

    private Log() {
    }

}
