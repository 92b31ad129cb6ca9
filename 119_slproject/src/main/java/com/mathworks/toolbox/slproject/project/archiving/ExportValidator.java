package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.Collection;

/**
 * Small interface for further validating an exported project.
 */
public interface ExportValidator {
    /**
     * Runs after filters and settings, so it sees the final list of files to archive. Throwing stops
     * the export before anything is written.
     */
    public void validate(Collection<File> pFilesToArchive) throws ProjectException;
}
