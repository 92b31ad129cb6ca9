/*
 * Creates project folders that are recorded in the project but absent on disk. runCheck asks
 * MissingFolderResolver for the missing folders and stores them as fixable files. shouldFix lists
 * them in a dialog on the event dispatch thread, and fix creates each stored folder.
 */
package com.mathworks.toolbox.slproject.project.integrity.checks;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.PerformActionOnFilesRequestDialog;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.file.MissingFolderResolver;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectThreadUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * A check that finds project folders missing on disk and offers to create them.
 */
public class ProjectDirectoriesExist extends AbstractProjectCheck {


    private final ProjectManager fProjectManager;

    public ProjectDirectoriesExist(final ProjectManager projectManager) {
        fProjectManager = projectManager;
    }

    public boolean isApplicable() {
        return true;
    }

    public boolean runCheck() throws ProjectException {
        final MissingFolderResolver resolver = new MissingFolderResolver(fProjectManager);
		Collection<File> missingFiles = resolver.discoverMissingFolders();
		// Every missing folder is treated as fixable and no unfixable set is recorded; the check
		// passes only when the resolver finds none.
		setFixableFiles(missingFiles);
        return missingFiles.isEmpty();
    }

    public boolean shouldFix(final Component parent) throws ProjectException {

        // The dialog is shown on the event dispatch thread, and the user's answer is returned to
        // the caller.
        return ProjectThreadUtils.callOnEDT(new Callable<Boolean>() {
            public Boolean call() throws Exception {
        		final PerformActionOnFilesRequestDialog request = new PerformActionOnFilesRequestDialog(SlProjectResources.getString("interface.dialog.fileActionRequestTitle"), parent);

        		request.setFixableFiles(SlProjectResources.getString("checks.cm.missingDirectories.filesNeedCreating"), getFixableFiles(), fProjectManager.getProjectRoot());
        		request.setQuery(SlProjectResources.getString("checks.cm.missingDirectories.question"));
        		
        		final boolean shouldFixFiles = request.askUserForPermissionToActOnFiles();
                request.dispose();
                return shouldFixFiles;
            }
        });
    }

    @Override
    public void fix() throws ProjectException {
        try {
            // Files.createDirectory makes a single level and fails if the folder already exists or
            // its parent is missing. A nested folder therefore succeeds only when its missing
            // parent comes earlier in the collection.
            for (File directory : getFixableFiles()) {
                Files.createDirectory(directory.toPath());
            }
        } catch (IOException e) {
            throw new CoreProjectException(e);
        }
    }

    public String getDescription() {
        return SlProjectResources.getString("checks.cm.missingDirectories.description");
    }

    public String getID() {
        return "Project:Checks:ProjectFoldersExist";
    }
}
