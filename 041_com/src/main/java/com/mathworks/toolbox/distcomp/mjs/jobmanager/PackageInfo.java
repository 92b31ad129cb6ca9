/*
 * Supplies this package's shared logger, named after the package, after first running
 * RootLog.init.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

public final class PackageInfo {
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        RootLog.init();
        return Logger.getLogger(PackageInfo.class.getPackage().getName());
    }
}
