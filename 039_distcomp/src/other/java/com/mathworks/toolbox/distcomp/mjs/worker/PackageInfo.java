package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Information about the package.
 */
public final class PackageInfo {
    public static final Logger LOGGER = initializeLogger();
    
    /**
     * Runs once, when the class is first used. RootLog.init comes first so logging is set up
     * before any logger is handed out. The logger is named after the package, so loggers in its
     * subpackages have it as their parent.
     */
    private static Logger initializeLogger() {
        // Initialize the Root log so that it is in a safe state for the logging calls.
        RootLog.init(); 
        final Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        // Ensure that all messages get logged at the main Logger level.
        // Let the sub level Handlers adhere to their own Level.
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
