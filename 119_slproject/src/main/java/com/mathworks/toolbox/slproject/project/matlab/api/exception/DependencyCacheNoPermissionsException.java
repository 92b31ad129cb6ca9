package com.mathworks.toolbox.slproject.project.matlab.api.exception;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;

import java.io.File;

/**
 * Exception is thrown when the project does not have permission to write or
 * save to the dependency cache path specified.
 */
public class DependencyCacheNoPermissionsException extends CoreProjectException {

    /**
     * Creates a exception to indicate that a dependency cache file for a Simulink Project
     * cannot be accessed with the current permissions.
     *
     * @param cacheFile The file path for accessing the dependency cache file
     *                  without the correct permissions.
     */
    public DependencyCacheNoPermissionsException(final File cacheFile) {
        // This passes the File object itself, not its string form as the not-a-file and
        // wrong-extension exceptions do, so cacheFile is not dereferenced here.
        super(
            "workingFolder.dependencyCache.noPermissions", //$NON-NLS-1$
            cacheFile
        );
    }
}
