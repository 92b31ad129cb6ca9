/*
 * Strategy for building a Swing control that shows and edits one kind of refactoring within a
 * task. getType tells callers which refactorings a builder accepts, and Interactor gives the
 * control access to the project root, the project set and its host window.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.gui;

import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Engine;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Refactoring;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

import java.io.File;

import javax.swing.JComponent;

public interface ControlBuilder<T extends Refactoring> {
    public interface Interactor {
        public File getProjectRoot();

        public ProjectManagementSet getProjectManagementSet();

        public void setVisible(boolean visible);

        public void setMinimized(boolean minimized);

        public void toFront();
    }

    public Class<T> getType();

    public JComponent build(Engine.Task task, T refactoring, Interactor interactor);
}
