package com.mathworks.toolbox.slproject.project.matlab.api.exception;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;

import java.io.File;

/**
 * Exception thrown when files selected to be used as the dependency cache is
 * not a file. This could be caused by providing an existing folder as the cache
 * instead of a file.
 */
public class DependencyCacheNotAFileException extends CoreProjectException {

    /**
     * Creates a exception to indicate that the dependency cache path for a Simulink Project
     * does not point to a file.
     *
     * @param cacheFile The file path for accessing the dependency cache file.
     * @param cacheFileLocation The location of the cache file. Could be a 'relative' cache path
     *                          or the full or 'canonical' path.
     */
    public DependencyCacheNotAFileException(final File cacheFile, final String cacheFileLocation) {
        // cacheFile.toString() is called here, so a null cacheFile throws NullPointerException
        // before the exception exists. The two strings follow the key in this order.
        super(
            "workingFolder.dependencyCache.notFile", //$NON-NLS-1$
            cacheFile.toString(),
            cacheFileLocation
        );
    }
}
