/*
 * Creates the logger for the infra package, named after the package and set to the ALL level of
 * DistcompLevel.
 */
package com.mathworks.toolbox.distcomp.sysadmin.services.infra;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {

    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        // Ensure the parent packages are loaded first:
        final Logger parentLogger = com.mathworks.toolbox.distcomp.sysadmin.services.PackageInfo.LOGGER;

        // Logger.getLogger returns the existing logger when one with this package name is already
        // registered.
        final Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
