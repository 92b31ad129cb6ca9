package com.mathworks.toolbox.distcomp.uddadaptor;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Information about the <code>com.mathworks.toolbox.distcomp.uddadaptor</code> package.
 */
public final class PackageInfo {
    /**
     * Logger used by classes in the uddadaptor package.
     */
    public static final Logger LOGGER = initializeLogger();
    
    /**
     * Create the logger for classes in this package.
     */
    private static Logger initializeLogger() {
        // Ensure the parent distcomp logger is initialized first
        final Logger rootDistcompLogger =
            com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
        
        final Logger distcompUIControllerLogger =
            Logger.getLogger(PackageInfo.class.getPackage().getName());
        
        distcompUIControllerLogger.setLevel(DistcompLevel.ALL);
        return distcompUIControllerLogger;
    }
}
