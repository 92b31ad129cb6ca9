/*
 * Static helpers for the installer: build an OS description and a client version tag, resolve the
 * architecture-specific bin directory under a root, and read a text file into one string. The bin
 * path asks MachineInfo.getArch, which asks PlatformImpl for the architecture name.
 */
package com.mathworks.instutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class InstallerUtilities {
    /**
     * Private, so the class is used only through its static methods.
     */
    private InstallerUtilities() {
    }
    
    public static String getOsVersionString(){
        return System.getProperty("os.name") + ' ' + 
               System.getProperty("os.version") + ' ' + System.getProperty("os.arch");
    }

    public static String getClientVersion(InstUtilResourceBundle instUtilResourceBundle) {
        return getClientVersion(instUtilResourceBundle, "client.string");
    }
    
    /**
     * Joins the bundle value for tagName and the "releasenum.text" value with a hyphen; the
     * one-argument form passes the "client.string" tag.
     */
    public static String getClientVersion(InstUtilResourceBundle instUtilResourceBundle, String tagName){
        return instUtilResourceBundle.getString(tagName) + '-' + instUtilResourceBundle.getString("releasenum.text");
    }
    
    /**
     * Returns the path to the (architecture-specific) bin directory for the
     * specified root directory.
     *
     * @param rootDirPath
     *            The path to the product (or install) root directory.
     * @return
     */
    public static String getLibDirPath(final String rootDirPath){
        String fixedRootDirPath = rootDirPath;
        
        // A separator is added only when missing, so "/opt/app" and "/opt/app/" both become
        // "/opt/app/bin/glnxa64" on 64-bit Linux.
        if (!rootDirPath.endsWith(File.separator)) {
            fixedRootDirPath = rootDirPath.concat(File.separator);
        }
        
        final String arch = MachineInfo.getArch();
        
        return fixedRootDirPath + "bin" + File.separator + arch;
    }

    /**
     * Read a file into a string using default encoding.
     *
     * @param file
     * @param handler
     * @return
     */
    public static String readFileIntoString(final String file, final InstUtilExceptionHandler handler) {
        
        final StringBuilder sb = new StringBuilder();
        
        BufferedReader reader = null;
        
        try{
            reader = new BufferedReader(new FileReader(file));
            final String newLine = System.getProperty("line.separator");
            String line;
            
            while((line = reader.readLine()) != null){
                // Every line, the last included, gets the platform separator, so line endings are
                // normalized and an empty file gives "".
                sb.append(line).append(newLine);
            }
        } catch(final IOException e){
            // On an open or read failure the handler sees the exception and null is returned; the
            // finally block still closes the reader.
            handler.exception(e);
            return null;
        } finally {
            if(reader != null){
                try{
                    reader.close();
                } catch(final IOException e){
                   // ignore
                }
            }
        }
        return sb.toString();
    }
}
