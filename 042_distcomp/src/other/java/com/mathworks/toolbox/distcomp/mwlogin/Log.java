package com.mathworks.toolbox.distcomp.mwlogin;

import com.mathworks.toolbox.distcomp.PackageInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

final class Log {
    static final Logger LOGGER;

    static {
        LOGGER  = initializeLogger();
    }

    /**
     * Builds this package's logger once, when the class loads.
     */
    private static Logger initializeLogger() {
        // Reference something from the PackageInfo (or any class from the root package dir)
        // so that the root logger is initialized.
        // 
        // To be explicit, we don't need or use the value of this 'ref'.
        @SuppressWarnings("unused")
		final java.util.logging.Logger ref = PackageInfo.LOGGER;

        Logger result = Logger.getLogger(Log.class.getPackage().getName());
        // ALL lets every record through at this logger, so filtering is left to the handlers.
        result.setLevel(Level.ALL);
        return result;
    }
}
