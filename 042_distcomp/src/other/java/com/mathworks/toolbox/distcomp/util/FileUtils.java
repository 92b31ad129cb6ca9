package com.mathworks.toolbox.distcomp.util;

import java.io.File;
import java.io.IOException;

/**
 * Static File utility methods. 
 *  
 */
public class FileUtils {
    /**
     * Convert the path separator chars in a string to the local separator char. eg if
     * string is "/pfserver/share/SGE" and local separator char is a "\" return
     * "\pfserver\share\SGE" ... and vice versa.
     * 
     * @param s the string to convert
     * @return the converted string
     * @throws IllegalStateException
     *             if the path separator char is unknown.
     */
    public static String convertToLocalSeparators(final String s) {
        final char localSeparator = File.separatorChar;
        
        final char nonLocalSeparator;
        switch (localSeparator) {
            // Unix separator
            case '/':
                nonLocalSeparator = '\\';
                break;

            // Windows separator
            case '\\':
                nonLocalSeparator = '/';
                break;

            // Shouldn't happen: should throw an exception so we know about it
            default:
                throw new IllegalStateException("Unknown path separator char");
        }

        // Only the other platform's separator is replaced. For example, on Windows "a/b\\c"
        // becomes "a\\b\\c".
        return s.replace(nonLocalSeparator, localSeparator);
    }
	
    /**
     * creates a new file--where no parent directory exists yet, a new directory is
     * created.
     * 
     * @param file the file to be created
     * @throws IOException if we couldnt make the file
     */
    public static void createNewFileAndParent(final File file) throws IOException {
        final File parentDir = file.getParentFile();
        // getParentFile is null for a bare file name, which has no directory to create.
        if (parentDir != null && !parentDir.exists()) {
            final boolean created = parentDir.mkdirs();
            if (!created) {
                throw new IOException("Unable to make parent directory for file " + file);
            }
        }
        // createNewFile returns false and leaves an existing file untouched. That result is not
        // checked.
        file.createNewFile();
    }

    /**
     * Check if the specified directory contains the specified file. Note: a file is
     * considered to be contained by the directory if it is a child of that directory
     * or contained within a directory that is a child of that directory, etc.
     * 
     * @param directory - the directory that may contain the file
     * @param file - the file that may be contained within the directory
     * @return true if the directory contains the file, false if the directory does not
     *         exist or is not a directory or if the file does not exist or does not
     *         exist within the directory.
     */
    public static boolean containsFile(final File directory, final File file) {
        // If (file does not exist) or (dir does not exist)
        if (!file.exists() || !directory.exists()) {
            // Early exit
            return false;
        } 
        
        // Reached only when both paths exist.
        if (!directory.isDirectory()) {
            // Early exit
            return false;
        }
        
        File fileOrParent = file;
        while (fileOrParent != null) {
            // File.equals compares path strings without canonicalizing, so relative and absolute
            // forms of the same path do not match. A directory passed as its own file returns
            // true.
            if (directory.equals(fileOrParent)) {
                // Early exit
                return true;
            }
            // Walks up one level at a time. For example, "/tmp/x/y" visits "/tmp/x", then "/tmp",
            // then "/".
            fileOrParent = fileOrParent.getParentFile();
        }
        
        // directory was not a parent of file
        return false;
    }

}
