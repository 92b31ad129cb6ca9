package com.mathworks.toolbox.shared.computils.file.filters;

import java.io.File;
import java.io.FileFilter;

/**
 * Filters all files by the accept method always returning true.
 */
public class PassThroughFileFilter implements FileFilter
{
	/**
	 * Always allows all files through.
	 */
    @Override
    public boolean accept(File file)
    {
        // The argument is never read, so a null file is accepted too.
        return true;
    }
}
