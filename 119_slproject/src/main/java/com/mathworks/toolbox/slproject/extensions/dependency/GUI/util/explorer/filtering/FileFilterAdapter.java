/*
 * Adapts a filter over files into a filter over dependency vertices, so a file filter can be
 * applied to the graph. It matches only vertices that are files, and it reports the wrapped
 * filter's description.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.filtering;

import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;

public class FileFilterAdapter implements Filter<DependencyVertex, ProjectManager, ProjectException> {

    private final Filter<File, ProjectManager, ProjectException> fFileFilter;

    public FileFilterAdapter(Filter<File, ProjectManager, ProjectException> fileFilter) {
        fFileFilter = fileFilter;
    }

    public boolean isApplicable(DependencyVertex vertex, ProjectManager projectManager) throws ProjectException {
        // Because && short-circuits, vertices that are not files are rejected without ever calling
        // the wrapped filter. That filter therefore only receives results of getFile.
        return vertex.isFile() && fFileFilter.isApplicable(vertex.getFile(), projectManager);
    }

    public String getDescription() {
        return fFileFilter.getDescription();
    }

    /**
     * The outer filter is ignored, and the plain description is returned.
     */
    public String getDescription(Filter<DependencyVertex, ProjectManager, ProjectException> outerFilter) {
        return getDescription();
    }
}
