/*
 * Supplies one shared java.util.logging logger for IPC code, created once when the class loads,
 * with every level enabled.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class Log {
    /**
    * Logger for IPC traffic etc.
    */
    public static final Logger LOGGER = initializeLogger();

    private Log() {}

    private static Logger initializeLogger() {
        final Logger createdLogger = Logger.getLogger("com.mathworks.toolbox.distcomp.hadoop.worker.ipc");
        // Handlers still apply their own levels, so output depends on them.
        createdLogger.setLevel(Level.ALL);
        return createdLogger;
    }
}
