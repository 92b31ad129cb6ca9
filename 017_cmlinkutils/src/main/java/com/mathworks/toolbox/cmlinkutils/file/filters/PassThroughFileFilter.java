package com.mathworks.toolbox.cmlinkutils.file.filters;

import java.io.File;
import java.io.FileFilter;

/**
 * This filter is a NoOp that passes on all files
 */
public class PassThroughFileFilter implements FileFilter {

    /**
     * The argument is never inspected; directories and nonexistent paths pass too.
     */
    public boolean accept(final File file) {
        return true;
    }

}
