package com.mathworks.toolbox.parallel.mapreduce.sparkdriver;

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
        RootLog.init();
        final String pkgName = "com.mathworks.toolbox.distcomp.mapreduce.sparkdriver";
        final Logger logger = Logger.getLogger(pkgName);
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
