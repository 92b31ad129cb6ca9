package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectHierarchy;

public interface ExportFilter {
    /**
     * Runs on the in-memory copy before its archiver is created. Changes here shape the export but
     * are not written to the source project's files.
     */
    void modify(ProjectManager pProjectToModify) throws ProjectException;

    /**
     * Runs on the hierarchy of projects to export and returns the hierarchy to go on with; a
     * filter that only modifies the project hands the hierarchy on as it is.
     */
    default ProjectHierarchy filter(ProjectHierarchy existing) throws ProjectException {
        return existing;
    }
}
