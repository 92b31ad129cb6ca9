/*
 * Holds the package-wide logger, built on class load by calling RootLog.init before looking up the
 * logger named for this package.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

public class Log {

    public static final Logger LOG = Log.initializeLogger();

    private static Logger initializeLogger() {
        RootLog.init();

        return Logger.getLogger(Log.class.getPackage().getName());
    }

}
