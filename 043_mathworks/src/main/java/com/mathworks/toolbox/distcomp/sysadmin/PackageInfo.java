package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Information about the com.mathworks.toolbox.distcomp.sysadmin package.
 */
public final class PackageInfo {

    /**
     * Logger for this package - a child logger of the com.mathworks.toolbox.distcomp
     * package.
     */
    public static final Logger LOGGER = initializeLogger();

    /**
     * Creates the appropriate default logger.
     *
     * @return The logger for this package
     */
    private static Logger initializeLogger() {
        //Touch the distcomp PackageInfo so its logger is initialized first
        @SuppressWarnings("static-access")
        final Logger distcompLogger = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;

        // The logger is named after this package, which makes it a child of the distcomp logger by
        // name. Reading that logger above makes its setup run before this child is created.
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        // An explicit level here overrides whatever the parent would pass down.
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }

}
