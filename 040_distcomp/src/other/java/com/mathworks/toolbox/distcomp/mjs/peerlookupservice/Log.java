/*
 * Supplies this package's shared logger, named after the package, and makes sure RootLog is
 * initialised before the logger is first used.
 */
package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

final class Log {

    static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        RootLog.init();

        Logger logger = Logger.getLogger(Log.class.getPackage().getName());
        
        return logger;
    }

}
