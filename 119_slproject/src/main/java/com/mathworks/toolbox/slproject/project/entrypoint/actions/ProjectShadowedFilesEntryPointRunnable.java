/*
 * Runs as a Callable: it builds a shadowed-file manager from the stored management set, asks
 * whether it groups any files by project, closes it and maps that answer to a warning or a success
 * result.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.actions;

import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.results.ShadowedFilesWarningResult;
import com.mathworks.toolbox.slproject.project.entrypoint.results.SuccessfulResult;
import com.mathworks.toolbox.slproject.project.filemanagement.ProjectFilesFileManager;

import java.util.concurrent.Callable;

/**
 * Checks for shadowed project files and returns a warning result if any are found.
 */
public class ProjectShadowedFilesEntryPointRunnable implements Callable<EntryPointResult> {
    private final ProjectManagementSet fProjectManagementSet;

    public ProjectShadowedFilesEntryPointRunnable(ProjectManagementSet projectManagementSet) {
        fProjectManagementSet = projectManagementSet;
    }

    @Override
    public EntryPointResult call() throws Exception {
        ProjectFilesFileManager fileManager = ProjectFilesFileManager.createShadowedFileManager(fProjectManagementSet);

        // Any non-empty grouping counts, even one project with one file, and the answer is read
        // before closing the manager.
        boolean hasShadowedFiles = !fileManager.getFilesGroupedByProject().isEmpty();
        fileManager.close();

        //Warn if any shadowed files were found, otherwise report success.
        if (hasShadowedFiles) {
            // The warning gets the management set itself, not the grouped files.
            return new ShadowedFilesWarningResult(fProjectManagementSet);
        }
        
        return new SuccessfulResult();
    }
}
