package com.sun.jini.system;

import java.io.File;
import java.io.IOException;

/*
 * Stand-in for Jini's file utilities (com.sun.jini.system.FileSystem), which neither jsk-lib 2.1
 * nor River's start 2.2.3 on Maven Central holds. Called members only: the older service control's
 * starter and stopper make the services' log folders and delete their checkpoint folders with it.
 */
public final class FileSystem {

    private FileSystem() {
    }

    /** Makes the folder and its parents where missing; fails where the path is no folder. */
    public static void ensureDir(String dir) throws IOException {
        File file = new File(dir);
        if (!file.isDirectory() && !file.mkdirs() && !file.isDirectory()) {
            throw new IOException("Could not create the directory " + dir);
        }
    }

    /**
     * Deletes the file, or the folder with all that it holds (both callers hand in whole
     * checkpoint folders). A missing file is no error.
     */
    public static void destroy(File file, boolean recursive) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                destroy(child, recursive);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("Could not delete " + file);
        }
    }
}
