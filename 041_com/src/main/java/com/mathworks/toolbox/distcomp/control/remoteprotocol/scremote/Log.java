/*
 * Provides one package-wide java.util.logging Logger named after this package, created when the
 * class loads and only after RootLog.init() has been called.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

/**
 * Singleton Logger class for the ScRemote Package.
 */
public final class Log {
    
    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger() {
        RootLog.init();
        return Logger.getLogger(Log.class.getPackage().getName());
    }
}
