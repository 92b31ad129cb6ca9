/*
 * Holds the single logger shared by this package's classes.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

@SuppressWarnings("PMD.ClassNamingConventions")
public final class PackageInfo {
    public static final Logger LOGGER = initializeLogger();
    private static Logger initializeLogger() {
        // RootLog.init runs before the logger is fetched. Level ALL lets every record pass the
        // logger itself, leaving filtering to its handlers.
        RootLog.init();
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
