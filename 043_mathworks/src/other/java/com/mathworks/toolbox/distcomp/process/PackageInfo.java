/*
 * Builds the logger shared by this package's classes, named after the package and set to pass
 * records of every level.
 */
package com.mathworks.toolbox.distcomp.process;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        
        // Make sure parent logger is initialized first.
        final Logger parent = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;

        // The dotted package name places this logger under the distcomp package logger in the
        // java.util.logging hierarchy.
        final String name = PackageInfo.class.getPackage().getName();
        final Logger logger= Logger.getLogger(name);

        logger.setLevel(DistcompLevel.ALL);

        return logger;
    }
}
