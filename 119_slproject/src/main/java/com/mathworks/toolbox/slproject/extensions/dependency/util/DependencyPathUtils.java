/*
 * Converts paths between absolute form and a form in which the project root is replaced by a root
 * token, which defaults to PathUtils.PROJECT_ROOT_TOKEN. On any failure the input path comes back
 * unchanged.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.util;

import com.mathworks.toolbox.slproject.project.util.file.PathUtils;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

public class DependencyPathUtils {

    private DependencyPathUtils() {

    }

    public static String removeProjectRoot(File projectRoot, String path) {
        return removeProjectRoot(projectRoot, path, PathUtils.PROJECT_ROOT_TOKEN);
    }

    public static String removeProjectRoot(File projectRoot, String path, String rootToken) {
        final Path filePath, projectRootPath;
        // Paths.get rejects strings that are not valid paths; such input is returned as given.
        try {
            filePath = Paths.get(path);
            projectRootPath = Paths.get(projectRoot.getPath());
        } catch (Exception e) {
            return path;
        }
        // Path.startsWith compares whole name elements, so /proj2/a.m is not treated as under root
        // /proj.
        if (filePath.startsWith(projectRootPath)) {
            try {
                return com.mathworks.toolbox.shared.computils.file.PathUtils.removeRoot(projectRoot, new File(path), rootToken);
            } catch (Exception e) {
                // Just return the original.
                return path;
            }
        }
        return path;
    }

    public static String addProjectRoot(final File projectRoot, final String path) {
        return addProjectRoot(projectRoot, path, PathUtils.PROJECT_ROOT_TOKEN);
    }

    public static String addProjectRoot(final File projectRoot, final String path, final String rootToken) {
        // Unlike removeProjectRoot, no prefix check is made here; the shared addRoot decides, and
        // any exception yields the path unchanged.
        try {
            return com.mathworks.toolbox.shared.computils.file.PathUtils.addRoot(path, projectRoot, rootToken);
        } catch (Exception e) {
            return path;
        }
    }
}
