package com.mathworks.toolbox.distcomp.admincenter.services.infra;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Provides general information about the <code>infra</code> package.<br>
 * 
 */
public final class PackageInfo
{
    /**
     * This package's {@link java.util.logging.Logger} instance.
     */
    public static final Logger LOGGER = initializeLogger();
    

    /**
     * Make sure the parent package's Logger is initialized, then declare this
     * package's Logger with the DISTCOMP level filter applied.
     */
    private static Logger initializeLogger()
    {
        // Reading the parent LOGGER forces the parent PackageInfo class to initialize, so the
        // parent package logger is set up before this child logger.
        Logger parent = com.mathworks.toolbox.distcomp.admincenter.services.PackageInfo.LOGGER;
        
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        
        return logger;
    }
}
