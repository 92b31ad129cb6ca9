package com.mathworks.toolbox.slproject.project.filtering.filters;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelIDSet;

import java.io.File;

/**
 * Returns files that are associated with the specified label ID set.
 */
public abstract class LabelIDSetFilter extends IsInProjectRootFilter {
    private final LabelIDSet fLabelIDSet;

    /**
     * Creates a new instance of the class.
     *
     * @param labelIDSet label ID set to be filtered by.
     */
    public LabelIDSetFilter(final LabelIDSet labelIDSet) {
        fLabelIDSet = labelIDSet;
    }

    /**
     * Determines if the filter should be applied to the specified file, under the assumption that the file is in scope
     * with the filter.
     *
     * @param f the file to evaluate
     * @param condition the data container for the filter
     * @return true if it passes, false otherwise.
     */
    @Override
    public boolean accept(File f, ProjectManager condition) throws ProjectException {
        // Matching relies on LabelIDSet equality. Only files inside the project root get here,
        // because IsInProjectRootFilter checks that first.
        return condition.getLabelIDSets(f).contains(fLabelIDSet);
    }
}
