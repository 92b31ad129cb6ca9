package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.toolbox.distcomp.PackageInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to manage logging for this package.
 * 
 */
public final class Log {
    
    /**
     * Shared by every class in this package and created once, when this class is loaded.
     */
    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger() {
        // Set the parent logger for Distcomp package.
        final Logger parentLogger = PackageInfo.LOGGER;
        final Logger logger = Logger.getLogger(Log.class.getPackage().getName());
        // Level.ALL keeps this logger from dropping any record; attached handlers still apply
        // their own levels.
        logger.setLevel(Level.ALL);
        
        return logger;
    }
}
