/*
 * Creates the dependency analysis view node for a project, or returns null when the project has no
 * DependencyExtension.
 */
package com.mathworks.toolbox.slprojectdependency;

import com.mathworks.toolbox.slproject.extensions.dependency.DependencyExtension;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewNode;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewNodeFactory;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

public class WebViewNodeFactory implements ProjectViewNodeFactory
{
    @Override
    public ProjectViewNode createView(final ProjectManagementSet projectSet, final ProjectViewNode.Notifier notifier)
    {
        final DependencyExtension analysisExtension = projectSet.getExtension(DependencyExtension.class);
        return (analysisExtension != null) ? new WebViewNode(projectSet, analysisExtension) : null;
    }
}
