/*
 * Provides one logger named after this package, set to Level.ALL so records are passed on, after
 * first reading PackageInfo.LOGGER so the parent package logger exists.
 */
package com.mathworks.toolbox.distcomp.mjs.cwo;

import com.mathworks.toolbox.distcomp.PackageInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class Log {

    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        // Ensure the parent package logger is initialized
        final Logger superPackageLogger = PackageInfo.LOGGER;

        final Logger logger =
            Logger.getLogger(Log.class.getPackage().getName());
        logger.setLevel(Level.ALL);
        return logger;
    }

}
