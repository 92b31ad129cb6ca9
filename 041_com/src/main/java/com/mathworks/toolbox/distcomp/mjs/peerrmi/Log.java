package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

/**
 * Registers a {@link Logger} for this package, after initializing {@link RootLog}.
 */
public final class Log {
    
    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger() {
        // Force root logger config
        RootLog.init();
        // Named after the package, so every class in it shares this logger.
        return Logger.getLogger( Log.class.getPackage().getName() );
    }
}
