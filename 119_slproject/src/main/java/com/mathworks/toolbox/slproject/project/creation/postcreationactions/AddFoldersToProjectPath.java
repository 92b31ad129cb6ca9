/*
 * Runs after a project is created and puts the project's folders on the project path. It asks the
 * project manager for its files and keeps the directories. It takes each one off the MATLAB path,
 * then passes the set to a ProjectPathAdder, which adds those not already on the path.
 */
package com.mathworks.toolbox.slproject.project.creation.postcreationactions;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.path.ProjectPathAdder;

import java.io.File;
import java.util.Collection;

public class AddFoldersToProjectPath extends PostProjectCreationAction {

    public AddFoldersToProjectPath() {
        // Default enabled
        super(true);
    }

    @Override
    protected void performAction(ProjectManager projectManager) throws ProjectException {
        Collection<File> projectFiles = projectManager.getProjectFiles();

        Collection<File> projectFolders = ListTransformer.transform(projectFiles, new SafeTransformer<File, File>() {
            @Override
            public File transform(File value) {
                // Files that are not directories give null rather than a folder.
                return value.isDirectory() ? value : null;
            }
        });

        // Removal from the MATLAB path runs before the add, so the add's path check sees each
        // folder after it has been taken off.
        removeConflictsFromMatlabPath(projectFolders);
        addToProjectPath(projectManager, projectFolders);
    }

    private static void removeConflictsFromMatlabPath(Collection<File> folders) {
        for (File folder : folders) {
            MatlabPath.remove(folder.getAbsolutePath(), null);
        }
    }

    private static void addToProjectPath(ProjectManager projectManager, Collection<File> folders) throws ProjectException {
        new ProjectPathAdder(projectManager).addToPathIfNotOnThePath(folders);
    }
}
