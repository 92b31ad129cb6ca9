package com.mathworks.toolbox.distcomp.mjs.uddadaptor;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * PackageInfo is a utility class that holds package-related
 * information that needs to be centrally described. For example,
 * it describes the package's logger.
 */
public final class PackageInfo {

    /** All classes use this (package specific) logger. */
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        // Runs before this logger is fetched, so root log setup is already in place.
        RootLog.init();
        Logger logger = Logger.getLogger( PackageInfo.class.getPackage().getName() );
        // At ALL, this logger passes records of every level to its handlers.
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
    
}
