package com.mathworks.toolbox.distcomp.admincenter.services;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Constants for the services module.
 * 
 *
 */

public final class PackageInfo {
    public static final Logger LOGGER;
    static {
        LOGGER = initializeLogger();
    }
    
    private static Logger initializeLogger() {
        // Make sure the parent package logger is initialized first.
        final Logger parent = com.mathworks.toolbox.distcomp.admincenter.PackageInfo.LOGGER;
        // Named after this package, so it sits below the admincenter logger read just above.
        final Logger result = Logger.getLogger(PackageInfo.class.getPackage().getName());
        // ALL only stops this logger from filtering; handlers may still filter.
        result.setLevel(DistcompLevel.ALL);
        return result;
    }
}
