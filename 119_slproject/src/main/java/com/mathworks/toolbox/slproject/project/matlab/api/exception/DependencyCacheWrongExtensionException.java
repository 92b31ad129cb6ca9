package com.mathworks.toolbox.slproject.project.matlab.api.exception;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;

import java.io.File;

/**
 * Exception class is thrown when a dependency cache for a given Simulink
 * project has a file extension that is not allowed.
 */
public class DependencyCacheWrongExtensionException extends CoreProjectException  {

    /**
     * Creates an exception to indicate that the dependency cache file's
     * extension is not allowed.
     *
     * @param cacheFile The dependency cache file.
     * @param extension The invalid extension name for the dependency cache.
     */
    public DependencyCacheWrongExtensionException(final File cacheFile, final String extension) {
        // The argument order matches the not-a-file exception: key, then the file string, then the
        // rejected extension. A null cacheFile throws NullPointerException here.
        super(
            "workingFolder.dependencyCache.wrongExtension", //$NON-NLS-1$
            cacheFile.toString(),
            extension
        );
    }
}
