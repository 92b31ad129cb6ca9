/*
 * Supplies the storage package's shared logger, created once during class initialization. Root
 * logging setup runs first, and then the logger named after this package is fetched. That logger's
 * own level is set to DistcompLevel.ALL, so which records appear is decided by the handlers.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Static logging definitions for the storage package. 
 */
public final class PackageInfo
{
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger()
    {
        RootLog.init();
        final String name = PackageInfo.class.getPackage().getName();
        final Logger logger = Logger.getLogger(name);
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }

}
