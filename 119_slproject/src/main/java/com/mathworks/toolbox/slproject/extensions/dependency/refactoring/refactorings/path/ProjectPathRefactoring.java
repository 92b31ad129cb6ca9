/*
 * Groups project path additions. The constructor makes one AddProjectPathRefactoring child for
 * each folder that Utils.getFoldersNotOnPath returns from the given folders. The group's own
 * refactor does nothing, so all path changes live in its children.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.path;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Refactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Utils;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.BaseRefactoring;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

public class ProjectPathRefactoring extends BaseRefactoring<AddProjectPathRefactoring> {

    public ProjectPathRefactoring(ProjectManager projectManager, Collection<File> folders) {
        super(Refactoring.Type.GROUP, createChildren(projectManager, folders));
    }

    private static Collection<AddProjectPathRefactoring> createChildren(ProjectManager projectManager, Collection<File> folders) {
        // Children keep the order in which getFoldersNotOnPath yields the folders. If it yields
        // none, the group has no children, which AddToProjectRefactoring checks before attaching
        // it.
        Collection<AddProjectPathRefactoring> refactorings = new LinkedList<AddProjectPathRefactoring>();
        for (File folder : Utils.getFoldersNotOnPath(folders)) {
            refactorings.add(new AddProjectPathRefactoring(projectManager, folder));
        }
        return refactorings;
    }

    @Override
    public void refactor() throws ProjectException {
    }
}
