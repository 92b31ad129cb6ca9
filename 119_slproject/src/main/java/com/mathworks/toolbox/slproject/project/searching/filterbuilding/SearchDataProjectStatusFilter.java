/*
 * Lets a project node status selection judge search results. Each SearchData is unwrapped to its
 * File result, and the check is delegated with the project manager context to a
 * ProjectStatusFilter built once for the given status. Both description methods return that
 * filter's description.
 */
package com.mathworks.toolbox.slproject.project.searching.filterbuilding;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.filtering.filters.ProjectStatusFilter;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;

import java.io.File;

public class SearchDataProjectStatusFilter implements Filter<SearchData<File>, ProjectManager, ProjectException> {
    private final ProjectStatusFilter fProjectStatusFilter;

    /**
     * @param projectNodeStatus the project node status to filter by
     */
    public SearchDataProjectStatusFilter(ProjectNodeStatus projectNodeStatus) {
        fProjectStatusFilter = new ProjectStatusFilter(projectNodeStatus);
    }

    public boolean isApplicable(SearchData<File> o, ProjectManager context) throws ProjectException {
        // Only the File result of the search data is tested, so the decision depends on that
        // file's status within the project.
        return fProjectStatusFilter.isApplicable(o.getResult(), context);
    }

    public String getDescription() {
        return fProjectStatusFilter.getDescription();
    }

    /**
     * The filter argument is ignored, giving the same text as the no-argument overload.
     */
    public String getDescription(Filter<SearchData<File>, ProjectManager, ProjectException> filter) {
        return fProjectStatusFilter.getDescription();
    }
}
