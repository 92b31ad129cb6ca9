package com.mathworks.instutil.licensefiles;

import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.NativeUtility;
import com.mathworks.mlwebservices.MachineAttributeId;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Only the user license path lookup needs an instance; the constructor passes the library path to
 * NativeUtility and can throw JNIException. The other helpers are static.
 */
public class LicenseUtil extends NativeUtility
{
    // pass in the path to the native library
    public LicenseUtil(String nativeLibPath) throws JNIException
    {
        super(nativeLibPath);
    }

    // get the location of the user's license file
    public String getUserLicensePath()
    {
        return nativeGetUserLicensePath();
    }
    private static native String nativeGetUserLicensePath();

    // returns the locking string given the name
    public static String getUserLockingString(String adminName)
    {
        String lockingString;	// final string
        // Leading and trailing whitespace never counts. Each char becomes its code point in
        // lower-case hex with no padding, so "ab" gives "6162" and "Ab" gives "4162". An empty or
        // all-blank name gives "".
        char temp[] = adminName.trim().toCharArray();		// get the adminName as a char array and trim it
        StringBuffer userString = new StringBuffer("");		// string buffer to build final string
        int i;

        // for each character in the buffer
        for (i = 0; i < temp.length; i++)
        {
            // append the hex representation of the code point
            userString.append(Integer.toHexString(Character.codePointAt(temp, i)));
        }

        lockingString = userString.toString();
        return lockingString;
    }

    // returns the login name given the locking string and a possible login name
    public static String getMatchingUserLoginNameForUserLockingString(String usersLockingString, String maybeName)
    {
        // if the possible name generates the locking string we are interested in then
        // it is the matching login name
        String match = "";
        // An empty locking string never matches, so "" is returned without using maybeName.
        // Otherwise maybeName must not be null.
        if (!usersLockingString.equals(""))
        {
            String trimmedMaybe = maybeName.trim();
            try
            {
                // equalsIgnoreCase only ignores the case of the hex digits. The name's own case
                // still changes the code points, so "Ab" and "ab" give different strings.
                if (getUserLockingString(trimmedMaybe).equalsIgnoreCase(usersLockingString))
                    match = trimmedMaybe;
                else if (PlatformInfo.isWindows())
                {
                    // On Windows the upper- and lower-case forms are also tried. The lower-case
                    // check runs last, so it decides when both match.
                    if (getUserLockingString(trimmedMaybe.toUpperCase()).equalsIgnoreCase(usersLockingString))
                        match = trimmedMaybe.toUpperCase();
                    if (getUserLockingString(trimmedMaybe.toLowerCase()).equalsIgnoreCase(usersLockingString))
                        match = trimmedMaybe.toLowerCase();
                }
            }
            catch(NumberFormatException e)		// there may be a number format exception if there is an illegal digit in the string
            {
            }
        }

        return match;
    }

    // returns locking string if lockingStrings contains a similar machine ID to the attributes
    // of the machine object. Else returns empty string.
    public static String getMatchingLockingStringForMachine(Collection<String> lockingStrings, Machine machine)
    {
        // Returns the first locking string, in the collection's iteration order, that equals any
        // attribute value ignoring case. An empty collection gives "".
        for (String lockString : lockingStrings)
        {
            for (MWAMachineAttribute attr :  machine.getMachineAttributes())
            {
                String leftSide = lockString;
                String rightSide = attr.getValue();
                // For disk serial numbers, remove any leading zeros before comparing
                if (attr.getAttr() == MachineAttributeId.DISK_SERIAL_NUMBER.getValue())
                {
                    // Only disk serial numbers ignore leading zeros, so "000A1" matches "a1".
                    leftSide = stripZeroPadding(leftSide);
                    rightSide = stripZeroPadding(rightSide);
                }
                if (rightSide.equalsIgnoreCase(leftSide))
                    return lockString;
            }
        }
        //If we made it here, there wasn't a match in our collection of locking strings
        return "";
    }

    /**
     * Drops leading zeros but keeps at least one character: "0070" becomes "70", "000" becomes
     * "0", and "" stays "".
     */
    private static String stripZeroPadding(String stringToPad)
    {
        String output = stringToPad;
        while (output.startsWith("0") && output.length() > 1)
            output = output.substring(1);
        return output;
    }

    /**
     * Splits the search path on File.pathSeparator. A null path gives an empty list. Results keep
     * path order and are not deduplicated.
     */
    public static ArrayList<File> getLicenseFilesFromPath(String licFilePath)
    {
       ArrayList<File> licFiles = new ArrayList<File>();

       // Specially account for the fact that licFilePath may be null
       if(null == licFilePath)
           return licFiles;

       String[] pathArray =  licFilePath.split(File.pathSeparator);
       for (String path : pathArray)
       {
           // skip any network licenses formatted like port@host
           if (path.contains("@"))
               continue;

           // An entry with a license extension is taken only if it exists as a regular file. Any
           // other entry is treated as a directory to scan.
           if (LicenseUtil.isLicFile(path))
           {
               File tmp = new File(path);
               if (tmp.isFile())
                   licFiles.add(tmp);
           }
           else
           {
               // is it a directory
               File licDir = null;
               // Empty entries, such as those from doubled or trailing separators, are skipped.
               if (!path.equals(""))
               {
                   boolean isDirectory = false;
                   try
                   {
                       licDir = new File(path);
                       isDirectory = licDir.isDirectory();
                   }
                   catch(Exception e)
                   {
                   }

                   if (isDirectory)
                   {
                       try
                       {
                           // Only the directory's immediate entries are scanned, not its
                           // subdirectories. listFiles returns null on an I/O error, and then
                           // nothing is added.
                           File licFilesList[] = licDir.listFiles(new LicFileFilter());
                           if (licFilesList != null && licFilesList.length > 0)
                           {
                               licFiles.addAll(Arrays.asList(licFilesList));
                           }
                       }
                       catch(SecurityException se)
                       {
                       }
                   }
               }
           }
       }
       return licFiles;
    }

    // filter to find license files
    static class LicFileFilter implements FilenameFilter
    {
        /**
         * A directory whose name ends in a license extension is rejected.
         */
        public boolean accept(File dir, String name)
        {
            boolean isLicenseFile = isLicFile(name);
            if (isLicenseFile)
            {
                if (new File(dir, name).isFile())
                    return true;
                else
                    return false;
            }
            else
            {
                return false;
            }
        }
    }
    
    /**
     * On Windows the name is lower-cased before the extension test, so case is ignored as long as
     * getExt is lower case. Elsewhere the test is case-sensitive.
     */
    static boolean isLicFile(String fileName)
    {
        for (LicenseFileExt licExt : LicenseFileExt.values()) 
        {
            if(PlatformInfo.isWindows())
            {    
                if (((fileName.toLowerCase()).endsWith(licExt.getExt())))   
                    return true;
            }
            else
            {
                if ((fileName.endsWith(licExt.getExt())))
                    return true;
            }
        }
        return false;
    }
}
