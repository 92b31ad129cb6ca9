package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectHierarchy;

/**
 * Checks the filtered hierarchy of projects to export; throwing stops the export before anything
 * is written.
 */
public interface HierarchyValidator {
    void validate(ProjectHierarchy hierarchy) throws ProjectException;
}
