package com.mathworks.toolbox.slproject.project.util.icon;

import com.mathworks.cmlink.util.icon.FileIconFactory;

import java.io.File;

/**
 * Providers of files icons.
 */
public interface FileIconProvider extends FileIconFactory
{
    /**
     * Returns the type of the specified file.
     *
     * @param file The file.
     * @return The file's type.
     */
    String getType(File file);
}
