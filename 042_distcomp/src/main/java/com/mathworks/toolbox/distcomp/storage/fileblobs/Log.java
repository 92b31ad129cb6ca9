package com.mathworks.toolbox.distcomp.storage.fileblobs;

import com.mathworks.toolbox.distcomp.PackageInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides access to the distributed computing logger 
 * for the fileblobs package.
 */
public final class Log {

    
    /**
     * The level is ALL, so filtering is left to the handlers this logger passes records to.
     */
    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger() {
    	
        /* Set up distributed computing loggers */
        Logger distcompLogger = PackageInfo.LOGGER;
        
        /* Create logger for this package */
        Logger logger = Logger.getLogger(Log.class.getPackage().getName());
        
        /* Set logger to pass all information down to parent handlers */
        logger.setLevel(Level.ALL);
        
        return logger;
    }
}
