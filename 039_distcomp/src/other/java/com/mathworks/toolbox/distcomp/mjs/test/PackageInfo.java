package com.mathworks.toolbox.distcomp.mjs.test;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Provides package-wide class instances.
 */
public final class PackageInfo
{   
    /**
     * Logging object for this package
     */
    public static final Logger LOGGER = initializeLogger();

    /**
     * @return a properly-configured Logger instance for this package.
     */
    private static Logger initializeLogger()
    {
        // Runs before the logger is fetched, during PackageInfo class loading.
        RootLog.init();
        final Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        // ALL lets every record through this logger. What is shown still depends on the handlers.
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
