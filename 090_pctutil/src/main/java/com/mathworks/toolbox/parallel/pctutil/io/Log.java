/*
 * Builds one shared Logger when the class loads: RootLog.init() runs first, then the named logger
 * is fetched and set to DistcompLevel.ALL.
 */
package com.mathworks.toolbox.parallel.pctutil.io;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.pctutil.logging.RootLog;

import java.util.logging.Logger;

public final class Log
{
    public static final Logger LOG = initializeLogger();
    
    /**
     * Returns LOG; calling it forces class loading, so the setup runs only once.
     */
    public static Logger init()
    {
        return LOG;
    }
    
    private static Logger initializeLogger()
    {
        RootLog.init();
        Logger logger = Logger.getLogger("com.mathworks.toolbox.distcomp.logging");
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
