/*
 * Builds the package's shared logger once, on class load, calling RootLog.init first so root
 * logging is set up before the logger is created.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {
    
    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger() {
        // Initialize the RootLog component before creating the package logger
        RootLog.init();
        
        final Logger logger1 = Logger.getLogger(PackageInfo.class.getPackage().getName());
        // Level ALL lets this logger pass every record, so any filtering is left to its handlers.
        logger1.setLevel(DistcompLevel.ALL);
        return logger1;
    }
}
