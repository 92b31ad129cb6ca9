package com.mathworks.toolbox.shared.computils.filtering.filters;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.toolbox.shared.computils.filtering.FilteringResources;

import java.io.File;

/**
 * This filter allows you to select a sub set of files whose names match the given search criteria.
 */
public class FileNameFilter<S, E extends Exception> implements Filter<File, S, E>
{
    private final String fFilterString;
    private final SearchCriteria fSearchCriteria;

    /**
     * Construct a FileNameFilter.
     *
     * @param pattern The pattern matching the files
     */
    public FileNameFilter(final String pattern)
    {
        fSearchCriteria = new SearchCriteria(pattern);
        fFilterString = pattern;
    }

    @Override
    public boolean isApplicable(final File target, final S context) throws E
    {
        // Every file gets the same constant flags and zero values in its entry, so only the
        // location differs between targets.
        return fSearchCriteria.accept(
            new FileSystemEntry(RealFileSystem.getInstance(), new FileLocation(target), false, false, 0L, 0L, 0L));
    }

    @Override
    public String getDescription()
    {
        // The description shows the pattern exactly as given to the constructor.
        return FilteringResources.getString("filter.name.nameContains", fFilterString);
    }

    @Override
    public String getDescription(final Filter<File, S, E> protect)
    {
        return getDescription();
    }
}
