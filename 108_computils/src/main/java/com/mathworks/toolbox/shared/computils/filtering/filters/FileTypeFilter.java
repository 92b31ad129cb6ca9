package com.mathworks.toolbox.shared.computils.filtering.filters;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.toolbox.shared.computils.filtering.FilteringResources;

import java.io.File;

/**
 * This filter allows you to select a sub set of files which match this type filter.
 */
public class FileTypeFilter<S, E extends Exception> implements Filter<File, S, E>
{
    private final FileExtensionFilter fFileFilter;

    /**
     * Construct a FileTypeFilter.
     *
     * @param fileFilter The filter representing a certain file type
     */
    public FileTypeFilter(final FileExtensionFilter fileFilter)
    {
        fFileFilter = fileFilter;
    }

    @Override
    public boolean isApplicable(final File target, final S context) throws E
    {
        // Directories and paths that do not exist are rejected before the extension check, so a
        // folder named like a matching file never passes.
        return target.isFile() && fFileFilter.accept(target);
    }

    @Override
    public String getDescription()
    {
        return FilteringResources.getString("filter.filetype.typeIs", fFileFilter.getDescription());
    }

    @Override
    public String getDescription(final Filter<File, S, E> protect)
    {
        return getDescription();
    }

}
