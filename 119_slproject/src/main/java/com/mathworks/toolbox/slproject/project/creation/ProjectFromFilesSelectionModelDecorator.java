/*
 * Wraps a file selection model so that each call to setSelectedEntities also passes the chosen
 * files to a ProjectFromFilesCreator as the project's file list, keeping the selection and the
 * in-memory project in step.
 */
package com.mathworks.toolbox.slproject.project.creation;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets.SelectionModel;
import com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets.SelectionModelDecorator;

import java.io.File;
import java.util.Collection;

public class ProjectFromFilesSelectionModelDecorator extends SelectionModelDecorator<File> {
    private final ProjectFromFilesCreator fProjectFromFilesCreator;

    public ProjectFromFilesSelectionModelDecorator(ProjectFromFilesCreator creator,
                                                          SelectionModel<File> delegate) {
        super(delegate);
        fProjectFromFilesCreator = creator;
    }

    @Override
    public void setSelectedEntities(Collection<File> entities) throws ProjectException {
        // The delegate is updated first, so if it throws, the creator's files are left untouched.
        super.setSelectedEntities(entities);
        fProjectFromFilesCreator.setProjectFiles(entities);
    }
}
