/*
 * Builds a view node from the project's management objects and hands it the notifier it reports
 * changes through; creation may throw ProjectException.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectui;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

public interface ProjectViewNodeFactory {
    ProjectViewNode createView(final ProjectManagementSet fManagementObjectSet, final ProjectViewNode.Notifier fViewNodeNotifier) throws ProjectException;
}
