/*
 * Holds one shared logger named after this package, built at class load after RootLog.init() has
 * run, with its level set so it passes records of every level.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        RootLog.init();
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }    

}
