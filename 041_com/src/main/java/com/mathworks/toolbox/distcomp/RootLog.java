package com.mathworks.toolbox.distcomp;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The single root LOG for the package.
 */
public final class RootLog
{
    /**
     * The ROOT LOG for the distcomp package.
     */
    public static final Logger LOG = initializeLogger();

    /**
     * Ensures this class is initialized, initializing it if necessary.
     */
    public static Logger init()
    {
        // Reading LOG triggers static initialization, so calling this makes sure the pctutil root
        // logger is set up before package loggers are created.
        return LOG;
    }

    /**
     * Set the logging level to a specific level.
     */
    public static void setLevel(final Level level)
    {
        // LOG is the instance returned by the pctutil RootLog, so this changes that shared
        // logger's level too.
        LOG.setLevel(level);
    }

    /**
     * Set the logging level to a specific value.
     * @param value an integer value that is mapped to a Level by DistcompLevel.
     */
    public static void setLevel(final int value)
    {
        final Level level = DistcompLevel.getLevelFromValue(value);
        setLevel(level);
    }

    /*
     * Private CTOR to make this a utility class only.
     */
    private RootLog()
    {
    }

    /**
     * Initialize the global LOG instance from the pctutil root logger.
     */
    private static Logger initializeLogger()
    {
        return com.mathworks.toolbox.parallel.pctutil.logging.RootLog.init();
    }
}
