package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

/**
 * Utility definitions shared across all classes in this package.
 */
public final class PackageInfo {
    /**
     * Shared logger for this package.
     */
    public final static Logger LOGGER = initializeLogger();

    /**
     * RootLog.init runs once, when this class loads, before the package logger is fetched.
     */
    private static Logger initializeLogger() {
        RootLog.init();
        return Logger.getLogger(PackageInfo.class.getPackage().getName());
    }
}
