/*
 * Matches dependency vertices by name using the explorer's search criteria. Each vertex name is
 * wrapped in a FileSystemEntry so that the same matching as explorer file search can be used. The
 * nested Factory lets a text filter widget build one filter per search string.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.filtering;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.toolbox.shared.computils.widgets.filtering.widgets.SimpleTextFilter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.project.ProjectManager;

public class VertexNameFilter implements Filter<DependencyVertex, ProjectManager, ProjectException> {

    /**
     * Built once from the search text and reused for every vertex tested.
     */
    private final SearchCriteria fCriteria;

    public VertexNameFilter(String name) {
        fCriteria = new SearchCriteria(name);
    }

    public boolean isApplicable(DependencyVertex vertex, ProjectManager projectManager) throws ProjectException {
        //TODO: support relative and absolute file names
        String name = vertex.getName();
        // Only the vertex name goes into the location. It is not resolved against any directory.
        FileLocation fileLocation = new FileLocation(name);
        // The flags and numeric fields are fixed values, so matching depends only on the entry's
        // location.
        FileSystemEntry entry = new FileSystemEntry(RealFileSystem.getInstance(), fileLocation, false, false, 0, 0, 0);
        return fCriteria.accept(entry);
    }

    public String getDescription() {
        // The description is the raw search text the filter was built from.
        return fCriteria.getSearchText();
    }

    public String getDescription(Filter<DependencyVertex, ProjectManager, ProjectException> outerFilter) {
        return getDescription();
    }

    /**
     * A new VertexNameFilter is created for each search text the widget supplies.
     */
    public static class Factory implements SimpleTextFilter.TextFilterFactory<DependencyVertex, ProjectManager, ProjectException> {
        public Filter<DependencyVertex, ProjectManager, ProjectException> create(String searchText) {
            return new VertexNameFilter(searchText);
        }
    }
}
