/*
 * Holds the package-wide logger, created once when the class loads, with RootLog.init() run just
 * before.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

public final class PackageInfo
{
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger()
    {
        RootLog.init();
        return Logger.getLogger(PackageInfo.class.getPackage().getName());
    }
}
