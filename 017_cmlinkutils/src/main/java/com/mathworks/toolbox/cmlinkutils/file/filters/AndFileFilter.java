/*
 * Accepts a file only when every wrapped filter does, stopping at the first rejection so later
 * filters are not called; with no filters it accepts every file.
 */
package com.mathworks.toolbox.cmlinkutils.file.filters;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collection;

public class AndFileFilter implements FileFilter {

    private Collection<FileFilter> fFilters;

    public AndFileFilter(FileFilter... filters) {
        fFilters = Arrays.asList(filters);
    }

    @Override
    public boolean accept(File pathname) {
        for (FileFilter filter : fFilters) {
            if (!filter.accept(pathname)) {
                return false; 
            }
        }
        return true;
    }

}
