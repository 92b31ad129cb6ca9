package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

/**
 * Package-wide static definitions.
 *
 */

public final class PackageInfo
{
    /**
     * Package-wide logger.
     */
    public static final Logger LOGGER;

    static {
        LOGGER = s_init();
    }

    /**
     * Sets up the package-wide logger.
     */
    private static Logger s_init()
    {
        // Root logging is set up before the package logger is obtained.
        RootLog.init();

        // Named after this package, so loggers in subpackages inherit its settings.
        return Logger.getLogger(PackageInfo.class.getPackage().getName());
    }
}
