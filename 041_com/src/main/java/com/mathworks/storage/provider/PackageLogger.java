/*
 * Holds one Logger for the whole package, created when the class loads, after the
 * com.mathworks.storage logger is stopped from passing records to its parent's handlers.
 */
package com.mathworks.storage.provider;

import java.util.logging.Logger;

final class PackageLogger
{
    static final Logger LOGGER = initializeLogger();

    private PackageLogger()
    {
    }

    private static Logger initializeLogger()
    {
        Logger.getLogger("com.mathworks.storage").setUseParentHandlers(false);
        return Logger.getLogger(PackageLogger.class.getPackage().getName());
    }
}
