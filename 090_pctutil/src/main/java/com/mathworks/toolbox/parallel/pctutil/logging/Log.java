/*
 * Holds one Logger, built at class load after RootLog.init() and set to DistcompLevel.ALL; init()
 * just returns it.
 */
package com.mathworks.toolbox.parallel.pctutil.logging;

import java.util.logging.Logger;

public final class Log
{
    public static final Logger LOG = initializeLogger();
    
    public static Logger init()
    {
        return LOG;
    }
    
    private static Logger initializeLogger()
    {
        RootLog.init();
        // getLogger yields the one logger registered under this name, so its level applies to any
        // code that fetches it.
        Logger logger = Logger.getLogger("com.mathworks.toolbox.distcomp.logging");
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
