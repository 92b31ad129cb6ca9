/*
 * Supplies one shared logger for the auth package, created when the class is first loaded.
 */
package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Holds the logger of the auth package.
 */
public final class PackageInfo
{
    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger()
    {
        // Called before the logger is fetched, so root log setup is already done. The package
        // logger then accepts every level.
        RootLog.init();
        
        final Logger logger = Logger.getLogger( PackageInfo.class.getPackage().getName() );
        logger.setLevel( DistcompLevel.ALL );
        
        return logger;
    }
}
