package com.mathworks.storage.provider.motwsupport;

import java.util.logging.Logger;

final class PackageLogger
{
    static final Logger LOGGER;


    private PackageLogger()
    {
        // No creation needed for this helper class
    }

    /**
     * Records stop at com.mathworks.storage and never reach the root handlers.
     */
    private static Logger initializeLogger()
    {
        // First of all, make sure that the main package logger won't output duplicate entries
        Logger.getLogger("com.mathworks.storage").setUseParentHandlers(false);

        // Named after this package, so it is a child of com.mathworks.storage.
        return Logger.getLogger(PackageLogger.class.getPackage().getName());
    }

    static
    {
        LOGGER = initializeLogger();
    }
}
