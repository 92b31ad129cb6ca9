/*
 * An update step that puts one folder on the project path. refactor builds a folder reference to
 * the stored folder, relative to the project root, and hands it to the project path manager as a
 * one-element list.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.path;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Refactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.TypedRefactoring;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.types.RelativeFolderReferenceFactory;

import java.io.File;
import java.util.Arrays;

public class AddProjectPathRefactoring extends TypedRefactoring<File, Refactoring> {

    /**
     * Supplies the project root and the path manager when refactor runs.
     */
    private final ProjectManager fProjectManager;

    public AddProjectPathRefactoring(ProjectManager projectManager, File folder) {
        super(folder, Refactoring.Type.UPDATE);
        fProjectManager = projectManager;
    }

    @Override
    public void refactor() throws ProjectException {
        // The reference is made relative to the root as read at refactor time. A ProjectException
        // from creating or adding the reference propagates to the caller.
        FolderReference ref = new RelativeFolderReferenceFactory().createFor(getObject(), fProjectManager.getProjectRoot());
        fProjectManager.getProjectPathManager().addReferences(Arrays.asList(ref));
    }
}
