/*
 * Turns the gathered files into project files. Each add call only records a file. completeAction
 * drops the project's metadata files from that list and then adds the rest to the project in a
 * single call.
 */
package com.mathworks.toolbox.slproject.project.creation.precreationactions.filters;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.creation.fromfiles.ProjectPopulateAction;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractProjectFileCollection extends AbstractFilteredFileCollection {
    @Override
    public void populateActionVisitor(final ProjectPopulateAction action) {
        // Files are buffered here so that the project is updated once, at completion, rather than
        // once per file.
        final CopyOnWriteArrayList<File> files = new CopyOnWriteArrayList<>();
        action.addToProject(fFiles, new ProjectPopulateAction.AddToProjectAction() {
            @Override
            public void add(final ProjectManager projectManager, final File f) {
                files.add(f);
            }

            @Override
            public void completeAction(final ProjectManager projectManager) throws ProjectException {
                files.removeAll(projectManager.getAllMetadataFiles());
                projectManager.add(files);
            }
        });
    }
}
