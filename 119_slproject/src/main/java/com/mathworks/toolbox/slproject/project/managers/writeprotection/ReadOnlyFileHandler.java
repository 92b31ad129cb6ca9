package com.mathworks.toolbox.slproject.project.managers.writeprotection;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.Collection;

/**
 * Strategy for read-only files found before a write: either make them writable or fail.
 */
public interface ReadOnlyFileHandler {
    /**
     * Handle read-only files.
     * If this method completes normally, the files are write permitted.
     *
     * @param writeProtectedFiles the files to handle
     * @throws ProjectException If the files cannot be made write permitted.
     */
    void makeWritable(Collection<File> writeProtectedFiles) throws ProjectException;
}
