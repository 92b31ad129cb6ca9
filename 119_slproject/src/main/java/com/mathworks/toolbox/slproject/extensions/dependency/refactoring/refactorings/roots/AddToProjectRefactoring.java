/*
 * Root refactoring that adds the given entries to the project path. It wraps a
 * ProjectPathRefactoring, attaches it only when that group has children, and sets a description
 * that names the file when exactly one is given.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.roots;

import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Engine;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Refactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.path.ProjectPathRefactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;
import java.util.Collection;

public class AddToProjectRefactoring extends RootRefactoring {

    public AddToProjectRefactoring(RootRefactoring.Action action, ProjectManager projectManager, Collection<File> files) {
        super(action);
        Refactoring refactoring = new ProjectPathRefactoring(projectManager, files);
        // An empty group is left out, so a caller such as FolderMoveRefactoring can test
        // getChildren() to see whether any path change is pending.
        if (!refactoring.getChildren().isEmpty()) {
            addChild(refactoring);
        }
        // The description counts the input files, not the children. One file gives the single
        // message with that file's name; zero or several files give the multi message.
        setDescription(files.size() == 1 ? DependencyResources.getString("refactor.addToProject.single", files.iterator().next().getName()) : DependencyResources.getString("refactor.addToProject.multi") );
    }

    @Override
    public String getSuccessDescription(Engine.Task task) {
        // The success and error texts are fixed and do not depend on the task.
        return DependencyResources.getString("refactor.addToProject.success");
    }

    @Override
    public String getErrorDescription(Engine.Task task) {
        return DependencyResources.getString("refactor.addToProject.error");
    }
}
