/*
 * Accepts a file only when every wrapped filter accepts it, checking in order and stopping at the
 * first rejection; with no filters, every file passes.
 */
package com.mathworks.toolbox.shared.computils.file.filters;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collection;

/**
 * AndFileFilter ANDs a collection of FileFilter instances.
 */
public class AndFileFilter implements FileFilter
{
    private Collection<FileFilter> fFilters;

    public AndFileFilter(FileFilter... filters)
    {
        // A fixed-size list view of the varargs array.
        fFilters = Arrays.asList(filters);
    }

    @Override
    public boolean accept(File file)
    {
        for (FileFilter filter : fFilters)
        {
            if (!filter.accept(file))
            {
                return false;
            }
        }

        return true;
    }
}
