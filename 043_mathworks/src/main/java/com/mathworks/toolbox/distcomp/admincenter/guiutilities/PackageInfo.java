/*
 * Supplies the logger for the guiutilities package, created once when the class loads. Its name is
 * the package name, so it is a child of the admincenter package logger.
 */
package com.mathworks.toolbox.distcomp.admincenter.guiutilities;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {
    public static final Logger LOGGER;
    static {
        LOGGER = initializeLogger();
    }
    
    private static Logger initializeLogger() {
        // Make sure the parent package logger is initialized first.
        final Logger parent = com.mathworks.toolbox.distcomp.admincenter.PackageInfo.LOGGER;
        final Logger result = Logger.getLogger(PackageInfo.class.getPackage().getName());
        result.setLevel(DistcompLevel.ALL);
        return result;
    }
}
