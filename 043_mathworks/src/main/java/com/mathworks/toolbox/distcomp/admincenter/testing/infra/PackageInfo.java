package com.mathworks.toolbox.distcomp.admincenter.testing.infra;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {
    
    /**
     * Built when the class loads. The logger is the package-level logger for this package.
     */
    public static final Logger LOGGER = initializeLogger();
	
    private static Logger initializeLogger() {

        // Make sure the parent package logger is initialized first.
        Logger parent = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
        
        // Because the logger is named by package, it sits under the distcomp package logger in the
        // dotted-name hierarchy. Level ALL lets every record through this logger, including
        // DistcompLevel ones.
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        
        // All applies to DistcompLevel as well.
        logger.setLevel(DistcompLevel.ALL);
        
        return logger;
    }
}
