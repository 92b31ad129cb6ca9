package com.mathworks.mde.editor;

import com.mathworks.util.FileUtils;

public class MFilePathUtil {

    /**
     * Converts to a Java path, then maps a .p file name to its .m file.
     */
    public static String mFileToJavaPath(String mPathname) {
        return mapPFileToMFile(FileUtils.toJavaPath(mPathname));
    }

    static String mapPFileToMFile(String pathname) {
        if (isPFile(pathname)) {
            String filename;
            String lowerPathname = pathname.toLowerCase();
            // Replaces the trailing ".p" with ".m", so "/a/f.p" becomes "/a/f.m". The suffix test
            // ignores case.
            filename = pathname.substring(0, lowerPathname.lastIndexOf(".p", lowerPathname.length() - 1));
            filename += ".m";
            return filename;
        }
        return pathname;
    }

    static boolean isPFile(String pathname) {
        if (pathname.toLowerCase().endsWith(".p")) {
            return true;
        }
        return false;
    }


    /**
     * The .p mapping is applied before the path is made absolute.
     */
    public static String getFullPathname(String pathname) {
        return FileUtils.absolutePathname(mapPFileToMFile(pathname));
    }


    /** The file's absolute form, with a .p file named by its .m file. */
    public static java.io.File accountForPFilesAndMakeAbsolute(java.io.File file) {
        return new java.io.File(getFullPathname(file.getPath()));
    }

    public static String getTruncatedFilename(String pathname) {
        // Paths longer than this many characters are truncated by FileUtils.
        final int MAX_TITLE_LENGTH = 45;
        return FileUtils.truncatePathname(pathname, MAX_TITLE_LENGTH);
    }
}
