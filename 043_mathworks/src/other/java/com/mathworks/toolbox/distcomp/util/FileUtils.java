package com.mathworks.toolbox.distcomp.util;

import java.io.File;
import java.io.IOException;

/**
 * Misc and shared file utilities.
 */
public class FileUtils
{
    /**
     * Convert path separator to local version.
     */
    public static String convertToLocalSeparators(String aPath)
    {
        final char sep = File.separatorChar;
        final char altSep;
        switch( sep )
        {
            case '/':
                altSep = '\\';
                break;
            case '\\':
                altSep = '/';
                break;
            default:
                throw new IllegalStateException("Unknown path separator char");
        }

        // Only the other separator is replaced. For example, "a\b/c" becomes "a/b/c" where the
        // separator is '/', and "a\b\c" where it is '\'.
        return aPath.replace(altSep, sep);
    }
    
    // -- Misc. useful functions -- //
    public static void createNewFileAndParent(File newFile) throws IOException
    {
        File parentDir = newFile.getParentFile();
        // A file without a parent path lives in the current directory
        if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs())
        {
            throw new IOException("Unable to make parent directory for file " +
                                  newFile);
        }
        // The result of createNewFile is ignored, so an existing file is not reported as an error.
        newFile.createNewFile();
    }
}
