package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Provides various useful information about this package.
 
 */
public final class PackageInfo
{
    ////
    // Public constants
    ////////////////////////////////////////////////////////////////
    
    /**
     * The package's logger.  
     */
    public static final Logger LOGGER;
 
    ////
    // Private static methods  
    ////////////////////////////////////////////////////////////////
    
    /**
     * Initialize the package logger instance.
     * 
     * @return the initialized logger 
     */
    private static Logger initializeLogger() {
        //get the toolbox root logger so that it is initialized first
        Logger rootLogger = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
        
        //get and initialize the package logger
        Logger toReturn = Logger.getLogger(PackageInfo.class.getPackage().getName());
        
        //unlike the root logger, this logger will show messages at ALL levels
        toReturn.setLevel(DistcompLevel.ALL);
       
        // The toolbox root logger was read before getLogger, which initializes its class first.
        // This package logger is therefore only created after its parent is set up.
        return toReturn;
    }
    
    static {
        //initialize the package logger
        LOGGER = initializeLogger();
    }
}
