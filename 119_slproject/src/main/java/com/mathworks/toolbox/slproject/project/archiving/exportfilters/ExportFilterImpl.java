package com.mathworks.toolbox.slproject.project.archiving.exportfilters;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectHierarchy;
import com.mathworks.toolbox.slproject.project.archiving.ExportFilter;

/**
 * Default implementation of an {@link ExportFilter}. Methods do not perform any operations
 * and return the inputs without any modifications.
 *
 */
public class ExportFilterImpl implements ExportFilter {

    /**
     * Does nothing
     */
    @Override
    public void modify(final ProjectManager projectManager) throws ProjectException {
        // do nothing
    }

    /**
     * @return the provided hierarchy unaltered
     */
    @Override
    public ProjectHierarchy filter(final ProjectHierarchy existing) throws ProjectException {
        // Subclasses that override only modify inherit this pass-through, so the archive hierarchy
        // reaches the next filter unchanged.
        return existing;
    }
}
