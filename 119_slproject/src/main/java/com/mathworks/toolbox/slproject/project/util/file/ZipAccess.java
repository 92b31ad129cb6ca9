/*
 * Converts between platform paths and the '/' separator used in zip entry names; where
 * File.separator is already '/', both methods return their input unchanged.
 */
package com.mathworks.toolbox.slproject.project.util.file;

import java.io.File;

class ZipAccess
{
    private static final String ZIP_SEPERATOR = "/";
    
    private ZipAccess()
    {
        
    }
    
    public static String convertPathToZipPath(final String inputPath)
    {
        return inputPath.replace(File.separator, ZIP_SEPERATOR);
    }
    
    public static String convertZipPathToPath(final String inputZipPath)
    {
        return inputZipPath.replace(ZIP_SEPERATOR, File.separator);
    }
}
