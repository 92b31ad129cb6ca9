/*
 * Builds the logger named after this package at class load, after RootLog.init.
 * FreeableDirectByteBuffer and other classes here log through it.
 */
package com.mathworks.toolbox.distcomp.nativedmatlab;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

public final class PackageInfo 
{
    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger()
    {
        RootLog.init();
        return Logger.getLogger( PackageInfo.class.getPackage().getName() );
    }
}
