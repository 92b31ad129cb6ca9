package com.mathworks.toolbox.slproject.project.filtering.filters;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;

/**
 * Filter that accepts all files that are in the project and not under a referenced project root.
 */
public class InProjectFilter implements Filter<File, ProjectManager, ProjectException> {
    /**
     * Indicates if this filter is applicable for the specified input.
     *
     * @param input     the input to evaluate
     * @param condition the data to use in evaluation
     */
    @Override
    public boolean isApplicable(File input, ProjectManager condition) throws ProjectException {
        // Files under a referenced project root are rejected first, so isFileInProject is never
        // asked about them and they never match.
        return (condition.getProjectReferenceManager().getRootReferenceFor(input) == null) && condition.isFileInProject(input);
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * Gets a human-readable description relative to a dominant filter of this filter.
     *
     * @param dominator the dominant filter - does not need to be the parent of this filter
     * @return the string form of this filter.
     */
    public String getDescription(Filter<File, ProjectManager, ProjectException> dominator) {
        // The description comes from Object's toString, since getDescription() returns null.
        return toString();
    }
}
