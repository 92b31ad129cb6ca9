package com.mathworks.deployment.services;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * File name helpers of the deployment services: the scripting API names a project's files by
 * their paths.
 */
public final class FilenameUtils {

    private FilenameUtils() {
    }

    /** The files at the paths, each once, in the order given. */
    public static Set<File> stringsToFileSet(String... paths) {
        return new LinkedHashSet<File>(stringsToFileList(paths));
    }

    /** The files at the paths, in the order given. */
    public static List<File> stringsToFileList(String... paths) {
        List<File> files = new ArrayList<File>();
        for (String path : paths) {
            files.add(new File(path));
        }
        return files;
    }

    /** The file name without its folder and without its last extension ("a/b.m" gives "b"). */
    public static String getBaseName(String fileName) {
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
