/*
 * Adapts a file-extension filter so that it can judge search results. Each SearchData is unwrapped
 * to its File result, which is passed along with the project manager context to a FileTypeFilter
 * built from the given extension filter. Both description methods return that wrapped filter's
 * description, so this adapter appears in the UI exactly as the extension filter does.
 */
package com.mathworks.toolbox.slproject.project.searching.filterbuilding;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.filtering.filters.FileTypeFilter;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;

public class SearchDataFileTypeFilter implements Filter<SearchData<File>, ProjectManager, ProjectException> {
    private final FileTypeFilter<ProjectManager, ProjectException> fFileExtensionFilter;

    /**
     * @param fileExtensionFilter the filter to apply against the results
     */
    public SearchDataFileTypeFilter(FileExtensionFilter fileExtensionFilter) {
        // The FileTypeFilter is built once here and reused for every result that is checked.
        fFileExtensionFilter = new FileTypeFilter<ProjectManager, ProjectException>(fileExtensionFilter);
    }

    public boolean isApplicable(SearchData<File> metadata, ProjectManager context) throws ProjectException {
        // Only the File result is tested, and any other content of the search data plays no part.
        return fFileExtensionFilter.isApplicable(metadata.getResult(), context);
    }

    public String getDescription() {
        return fFileExtensionFilter.getDescription();
    }

    /**
     * The filter argument is ignored, so this returns the same text as the no-argument overload.
     */
    public String getDescription(Filter<SearchData<File>, ProjectManager, ProjectException> filter) {
        return fFileExtensionFilter.getDescription();
    }
}
