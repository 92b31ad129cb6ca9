/*
 * Holds the package logger. RootLog.init runs when the class loads, before the logger named after
 * this package is fetched.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

public final class PackageInfo {

    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {

        RootLog.init();
        return Logger.getLogger(PackageInfo.class.getPackage().getName());
    }
}
