package com.mathworks.toolbox.distcomp.util.securesocket;

import com.mathworks.toolbox.distcomp.PackageInfo;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

public final class Log {
    public static final Logger LOGGER;

    static {
        // Reading PackageInfo.LOGGER initialises PackageInfo before this package's logger is
        // obtained.
        Logger logger = PackageInfo.LOGGER;

        // Note that this creates a child of the distcomp logger and simply
        // updates its level.
        LOGGER = Logger.getLogger(Log.class.getPackage().getName());
        // This level applies to this package's logger only; the parent distcomp logger keeps its
        // own level.
        LOGGER.setLevel(DistcompLevel.INFO);

        // Currently we rely on there being a handler configured on the parent
        // distcomp logger and don't set another one on this logger.
    }
}
