package com.mathworks.toolbox.parallel.hadoop;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A simple class to give access to the Logger.
 */
public final class Log
{
    public static final Logger LOGGER = initializeLogger();
    
    private Log()
    {
    }
    
    private static Logger initializeLogger()
    {
        Logger logger = Logger.getLogger("com.mathworks.toolbox.distcomp.hadoop");
        // Level.ALL lets every record reach this logger's handlers; each handler still applies its
        // own level filter.
        logger.setLevel(Level.ALL);
        return logger;
    }
}
