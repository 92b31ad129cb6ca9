/*
 * Holds one logger for this package, named after the package and created once, after the root
 * logging setup is initialized.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

public final class Log {

    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger() {
        RootLog.init();
        return Logger.getLogger(Log.class.getPackage().getName());
    }
}
