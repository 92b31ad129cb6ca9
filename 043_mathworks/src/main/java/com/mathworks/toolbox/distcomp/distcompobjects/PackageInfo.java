package com.mathworks.toolbox.distcomp.distcompobjects;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * This is a simple helper class to make it possible to get the logging info
 * for the distcomp objects shared between parallel computing toolbox and distributed
 * computing server packages in one place.
 */
public final class PackageInfo {
    
    /** Logger for the distcompobjects package */
    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger() {
        // Make sure the parent package logger is initialized first
        Logger parent = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
        Logger returnValue = Logger.getLogger(PackageInfo.class.getPackage().getName());
        returnValue.setLevel(DistcompLevel.ALL);
        return returnValue;
    }
    
}
