/*
 * Reports project files with unsaved changes. runCheck collects them from a dirty-file manager and
 * records them as fixable files. The handling happens in shouldFix, which shows the unsaved-files
 * warning dialog, while fix does nothing. The check applies whether or not CM is in use.
 */
package com.mathworks.toolbox.slproject.project.integrity.checks;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.filemanagement.LoadedFileUtils;
import com.mathworks.toolbox.slproject.project.filemanagement.ProjectFilesFileManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.HashSet;

public class DirtyProjectFilesCheck extends AbstractProjectCheck {

    private final ProjectManagementSet fControlSet;

    public DirtyProjectFilesCheck(final ProjectManagementSet controlSet) {
        fControlSet = controlSet;
    }

    @Override
    public boolean runCheck() throws ProjectException {
        // try-with-resources closes the dirty-file manager once the files have been read.
        try (ProjectFilesFileManager dirtyFileManager = ProjectFilesFileManager.createDirtyFileManager(fControlSet)) {
            // The HashSet stores a file only once, even if it appears under more than one project
            // group.
            final Collection<File> allDirtyFiles = new HashSet<>();
            for (Collection<File> files : dirtyFileManager.getFilesGroupedByProject().values()) {
                allDirtyFiles.addAll(files);
            }
            setFixableFiles(allDirtyFiles);
            // Passes only when the grouped map has no entries.
            return dirtyFileManager.getFilesGroupedByProject().isEmpty();
        }
    }

    @Override
    public boolean shouldFix(final Component parent) {
        try {
            // Any failure of the warning dialog is reported through the exception handler. The
            // method still returns true, so that fix is called anyway.
            LoadedFileUtils.showUnsavedFilesWarningDialog(fControlSet, parent);
        } catch (Exception e) {
            // That's ok - we should still try to run the fix method anyway.
            ProjectExceptionHandler.handle(e, parent);
        }
        return true;
    }

    @Override
    public void fix() throws ProjectException {
        // Nothing to do; unsaved files are handled by the dialog in shouldFix().
    }

    public String getDescription() {
        return SlProjectResources.getString("checks.dirtyFiles.description");
    }

    public String getID() {
        return "Project:Checks:UnsavedProjectFiles";
    }

    public boolean isApplicable() {
        return true;
    }
}
