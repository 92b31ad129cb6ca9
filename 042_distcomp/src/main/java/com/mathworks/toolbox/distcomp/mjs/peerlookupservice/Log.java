/*
 * Supplies the package-wide logger, obtained by this package's name and opened to every level so
 * that callers can narrow it later with setLevel.
 */
package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

import com.mathworks.toolbox.distcomp.PackageInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

final class Log {

    static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        final Logger fParentLogger = PackageInfo.LOGGER;
        final Logger logger = Logger.getLogger( Log.class.getPackage().getName() );
        logger.setLevel( Level.ALL );
        return logger;
    }

}
