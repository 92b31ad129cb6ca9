/*
 * Provides the package-wide logger, named after this package and set to DistcompLevel.ALL, created
 * once when the class first loads.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {
    public static final Logger LOGGER;

    static {
        // Referenced so that the parent package logger is initialized first
        final Logger parent = com.mathworks.toolbox.distcomp.admincenter.services.PackageInfo.LOGGER;
        LOGGER = Logger.getLogger(PackageInfo.class.getPackage().getName());
        LOGGER.setLevel(DistcompLevel.ALL);
    }
}
