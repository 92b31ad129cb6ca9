package com.mathworks.toolbox.distcomp.ui;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

/**
 * Information and behaviors common to all classes in the 
 * com.mathworks.toolbox.distcomp.ui package
 */
final public class PackageInfo {

    public static final Logger LOGGER;
    
    static {
        RootLog.init(); //Ensure logging is set up before the logger is created
        LOGGER = initializeLogger();
    }
    
    private static Logger initializeLogger() {
        // One logger named after this package, e.g. "com.mathworks.toolbox.distcomp.ui", is shared
        // by its classes.
        return Logger.getLogger(PackageInfo.class.getPackage().getName());
    }
    
}
