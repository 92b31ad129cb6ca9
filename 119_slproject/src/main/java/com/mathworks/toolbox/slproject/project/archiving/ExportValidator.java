package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

/**
 * Small interface for further validating an exported project.
 */
public interface ExportValidator {
    /**
     * Runs after filters and settings, so it sees the final archiver configuration. Throwing stops
     * the export before anything is written.
     */
    public void validate(ProjectArchiver pTarget) throws ProjectException;
}
