/*
 * Supplies the logger for this package, named after the package and set to DistcompLevel.ALL, once
 * the parent pmode package logger has been initialised.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {
    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger() {
        // Referenced so that the parent package logger is initialized first.
        Logger commonPackageLogger = com.mathworks.toolbox.distcomp.pmode.PackageInfo.LOGGER;
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
