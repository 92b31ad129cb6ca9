package com.mathworks.deployment.util;

import java.io.File;
import java.util.Collection;

/**
 * File helpers of the deployment tools: a project's file sets name files and folders, and a
 * package holds the files in them.
 */
public final class DeploymentFileUtils {

    private DeploymentFileUtils() {
    }

    /**
     * Adds each of the files to result, and for each folder among them the files in it and in its
     * subfolders (not the folders themselves).
     */
    public static void recursiveFlattenFilesList(Collection<File> result, Collection<File> files) {
        for (File file : files) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    recursiveFlattenFilesList(result, java.util.Arrays.asList(children));
                }
            } else {
                result.add(file);
            }
        }
    }
}
