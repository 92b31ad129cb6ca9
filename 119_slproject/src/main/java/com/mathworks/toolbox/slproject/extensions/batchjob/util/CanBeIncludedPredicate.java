/*
 * Accepts a file only when it is not a directory and the project manager reports it as part of the
 * project.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.util;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.Predicate;

import java.io.File;

public class CanBeIncludedPredicate implements Predicate<File> {
    private final ProjectManager fProjectManager;

    public CanBeIncludedPredicate(ProjectManager projectManager) {
        fProjectManager = projectManager;
    }

    @Override
    public boolean accept(File file) {
        try {
            return !file.isDirectory() && fProjectManager.isFileInProject(file);
        } catch (ProjectException e) {
            return false;
        }
    }
}
