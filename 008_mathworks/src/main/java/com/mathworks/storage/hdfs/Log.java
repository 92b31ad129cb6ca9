package com.mathworks.storage.hdfs;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs the exceptions that the HDFS provider turns into provider errors.
 */
final class Log
{
    static final Logger LOGGER = Logger.getLogger(Log.class.getPackage().getName());

    private Log()
    {
    }

    static void logException(final Class<?> source, final String method, final Exception e, final Object... subjects)
    {
        LOGGER.logp(Level.FINE, source.getName(), method, "Failed on " + java.util.Arrays.toString(subjects), e);
    }
}
