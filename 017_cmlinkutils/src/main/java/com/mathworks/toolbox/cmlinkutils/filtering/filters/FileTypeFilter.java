/*
 * Accepts only regular files that the given extension filter accepts, and describes itself with a
 * localized message that includes the extension filter's own description.
 */
package com.mathworks.toolbox.cmlinkutils.filtering.filters;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.filtering.FilteringResources;

import java.io.File;

public class FileTypeFilter<S, E extends Exception> implements Filter<File, S, E> {

    private final FileExtensionFilter fFileFilter;

    public FileTypeFilter(FileExtensionFilter fileFilter) {
        fFileFilter = fileFilter;
    }

    @Override
    public boolean isApplicable(File file, S s) throws E{
        // Directories and paths that do not exist fail isFile, so they are rejected before the
        // extension filter is consulted.
        return file.isFile() && fFileFilter.accept(file);
    }

    @Override
    public String getDescription() {
        return FilteringResources.getString("filter.filetype.typeIs",
                fFileFilter.getDescription());
    }

    @Override
    public String getDescription(Filter<File, S, E> parent) {
        return getDescription();
    }
}
