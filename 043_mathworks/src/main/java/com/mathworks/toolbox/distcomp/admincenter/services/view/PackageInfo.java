/*
 * Holds a logger for this view package, created when the class initializes with its level set to
 * log everything, after first reading the parent package's logger so that logger's class
 * initializes before this one.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {

    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger() {
        // Ensures the parent package logger is initialized first.
        final Logger PARENT_LOGGER = 
            com.mathworks.toolbox.distcomp.admincenter.services.PackageInfo.LOGGER;
        final Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
