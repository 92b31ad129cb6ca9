package com.mathworks.toolbox.shared.computils.file;

import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.io.File;

/**
 * Moves a file to a new location and reports failure with FileException.
 */
public interface FileMover
{
    /**
     * Moves file from some location to a new target location
     * @param from  The File to move
     * @param to    The target location for the Move
     * @throws FileException if the file could not be moved
     */
    void moveFile(final File from, final File to) throws FileException;
}
