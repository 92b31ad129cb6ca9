package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;

public interface ExportFilter {
    /**
     * Runs on the in-memory copy before its archiver is created. Changes here shape the export but
     * are not written to the source project's files.
     */
    void modify(ProjectManager pProjectToModify) throws ProjectException;
}
