package com.mathworks.toolbox.slproject.project.util.file;

import com.mathworks.util.FileUtils;

import java.io.File;

public class Truncation
{
    /**
     * Creates a truncated path name from the absolute path of a file.
     * 
     * @param file to create the truncated path name for.
     * @return the truncated path name.
     */
    public static String truncateFile(final File file)
    {
        // Uses the absolute path, so a relative file is first resolved against the working
        // directory.
        return FileUtils.truncatePathname(file.getAbsolutePath(), 32, 4);
    }
}
