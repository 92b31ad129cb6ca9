package com.mathworks.toolbox.distcomp.pmode.matlabpool;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.PackageInfo;

import java.util.logging.Logger;

/**
 * Holds the one logger shared by every class in this package; the private constructor stops
 * instances.
 */
public final class Log
{

    // The logger for this package.
    public static final Logger LOGGER = initializeLogger();

    private Log()
    {

    }

    /**
     * Reads PackageInfo.LOGGER first so that class is initialised before this package's logger is
     * created.
     */
    private static Logger initializeLogger()
    {

        // Dummy assignment to ensure PackageInfo is loaded.
        // Note the logger is shared for anything in this package.
        Logger toDummyControlLoading = PackageInfo.LOGGER;

        // Make the logger.
        final Logger outputLogger = Logger.getLogger(Log.class.getPackage().getName());

        // Set the logging level.
        final java.util.logging.Level desiredLevel = DistcompLevel.ALL;
        // Child loggers that set no level of their own inherit this one.
        outputLogger.setLevel(desiredLevel);

        return outputLogger;

    }

}
