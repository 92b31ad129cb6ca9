/*
 * Normalizes MATLAB file names so a .p name is treated as its .m counterpart before FileUtils
 * converts the path to Java form or to an absolute path.
 */
package com.mathworks.mde.editor;

import com.mathworks.util.FileUtils;

//
// Provide utility routines
//

public class MFilePathUtil {
    public static String mFileToJavaPath(String fileName) {
        String s = FileUtils.toJavaPath(fileName);
        return mapPFileToMFile(s);
    }

    /**
     * "foo.p" gives "foo.m". The match ignores case, so "FOO.P" gives "FOO.m". A null name throws
     * NullPointerException.
     */
    static String mapPFileToMFile(String filename) {
        if (isPFile(filename)) {
            String lowercase = filename.toLowerCase();
            // Since isPFile has confirmed the suffix, this finds the final ".p": for "dir/foo.p",
            // i is 7 and the result is "dir/foo.m".
            int i = lowercase.lastIndexOf(".p", lowercase.length() - 1);

            String name = filename.substring(0,i);
            StringBuffer sb = new StringBuffer(name);
            sb.append(".m");
            filename = sb.toString();
        }
        return filename;
    }

    /**
     * Case-insensitive suffix test: "a.P" is true, "a.pm" is false, and a null name throws
     * NullPointerException.
     */
    static boolean isPFile(String fileName) {
        if (fileName.toLowerCase().endsWith(".p")) {
            return true;
        } else {
            return false;
        }
    }

    public static String getFullPathname(String name) {
        return FileUtils.absolutePathname(mapPFileToMFile(name));
    }

    public static String getTruncatedFilename(String name) {
        return FileUtils.truncatePathname(name, 45);
    }    
}
