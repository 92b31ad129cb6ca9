/*
 * Creates the package logger once, when the class initializes, calling RootLog.init before looking
 * up the logger named after this package.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

/**
 * Package information for A&A Credentials.
 */
public final class PackageInfo
{
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger()
    {
        RootLog.init();
        return Logger.getLogger(PackageInfo.class.getPackage().getName());
    }
}
