/*
 * Matches files by name against a search text, using the file explorer's SearchCriteria matching.
 * The text given at construction becomes both the match pattern and, through the criteria's search
 * text, the description.
 */
package com.mathworks.toolbox.cmlinkutils.filtering.filters;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.widgets.SimpleTextFilter;

import java.io.File;

public class FileNameFilter<S, E extends Exception> implements SimpleTextFilter.EditableTextFilter<File, S, E> {
    private final String fFilterString;
    private final SearchCriteria fSearchCriteria;

    public FileNameFilter(String filterString) {
        fSearchCriteria = new SearchCriteria(filterString);
        fFilterString = filterString;
    }

    @Override
    public boolean isApplicable(File file, S s) throws E {
        // Each test wraps the file in a new FileSystemEntry on the real file system, with false
        // for both flags and zero for the three numeric fields, so the result rests on what
        // SearchCriteria reads from the location. The context argument is ignored.
        return fSearchCriteria.accept(new FileSystemEntry(RealFileSystem.getInstance(), new FileLocation(file), false, false,
                0L, 0L, 0L));
    }

    @Override
    public String getDescription() {
        return fSearchCriteria.getSearchText();
    }

    @Override
    public String getDescription(Filter<File, S, E> parent) {
        return getDescription();
    }
}
