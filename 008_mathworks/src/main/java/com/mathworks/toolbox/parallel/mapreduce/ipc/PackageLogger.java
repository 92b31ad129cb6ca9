package com.mathworks.toolbox.parallel.mapreduce.ipc;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.pctutil.logging.RootLog;

import java.util.logging.Logger;

/**
 * Stores a logger that is common to this package.
 */
public class PackageLogger
{
    /** The logger that is common to the whole package. */
    public static final Logger LOGGER = initializeLogger();

    /**
     * Create and initialize the logger.
     * @return Logger object
     */
    private static Logger initializeLogger()
    {
        // Root logging is set up before this logger is obtained. This runs once, on first access
        // to LOGGER.
        RootLog.init();
        // The logger name is this literal string, not the name of this class's package.
        final String pkgName = "com.mathworks.toolbox.distcomp.mapreduce.ipc";
        final Logger logger = Logger.getLogger(pkgName);
        // Level ALL lets records of every level through this logger; handlers may still filter
        // them.
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }

    /**
     * Make constructor private since this is only intended to be a storage for
     * the class.
     */
    private PackageLogger()
    {
    }
}
