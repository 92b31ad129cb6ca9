/*
 * Provides one shared java.util.logging logger, named after this class, which MatlabErrorException
 * uses for warnings and severe errors.
 */
package com.mathworks.toolbox.shared.bigdata.spark;

import java.util.logging.Logger;

public final class PackageLogger {
    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger() {
        return Logger.getLogger(PackageLogger.class.getName());
    }
    
    /**
     * The private constructor prevents instances, so callers use only the static LOGGER.
     */
    private PackageLogger() {
    }
}
