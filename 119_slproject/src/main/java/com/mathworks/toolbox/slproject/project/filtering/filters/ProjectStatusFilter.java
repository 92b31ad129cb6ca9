package com.mathworks.toolbox.slproject.project.filtering.filters;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNode;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy.ProjectNodeFactory;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

/**
 * Filters the project view based on the {@link com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus}
 * associated with the file.
 */
public class ProjectStatusFilter implements Filter<File, ProjectManager, ProjectException> {
    private final ProjectNodeStatus fProjectNodeStatus;

    /**
     * Creates a new instance of the class to filter based on the specified {@link ProjectNodeStatus}.
     */
    public ProjectStatusFilter(ProjectNodeStatus status) {
        fProjectNodeStatus = status;
    }

    /**
     * Indicates if this filter is applicable for the specified input.
     *
     * @param input     the input to evaluate
     * @param condition the data to use in evaluation
     */
    @Override
    public boolean isApplicable(File input, ProjectManager condition) throws ProjectException {
        // A new node factory is built for every file evaluated, so nothing is kept between calls.
        ProjectNodeFactory nodeFactory = new ProjectNodeFactory(condition);
        ProjectNode node = nodeFactory.getProjectNode(input);

        boolean result = node.getStatus().equals(fProjectNodeStatus);
        // Only IN_PROJECT is widened, so it matches a superset of ENTRY_POINT. Filtering by
        // ENTRY_POINT still matches entry points only.
        if (!result && fProjectNodeStatus.equals(ProjectNodeStatus.IN_PROJECT)) {
            // Treat ENTRY_POINT node status as IN_PROJECT as well.
            result = node.getStatus().equals(ProjectNodeStatus.ENTRY_POINT);
        }

        return result;
    }

    /**
     * Gets a human-readable description of this filter.
     *
     * @return a string describing this filter.
     */
    @Override
    public String getDescription() {
        // The status shown in the description is the enum constant's toString value.
        return SlProjectResources.getFilterString("filter.projectstatus.projectStatusIs", fProjectNodeStatus.toString());
    }

    /**
     * Gets a human-readable description relative to a dominant filter of this filter.
     *
     * @param dominator the dominant filter - does not need to be the parent of this filter
     * @return a string describing this filter.
     */
    public String getDescription(Filter<File, ProjectManager, ProjectException> dominator) {
        return getDescription();
    }
}
