/*
 * Supplies the project tool action that opens the dependency viewer: one action when the project
 * has a DependencyExtension, otherwise none. The action carries its label, large graph icon,
 * description and extra display properties. When triggered, it sends an empty file set under the
 * all-dependencies key through the project's file transfer registry, and WebViewNode registers a
 * handler for that key which treats an empty set as a plain open.
 */
package com.mathworks.toolbox.slprojectdependency;

import com.mathworks.toolbox.slproject.extensions.dependency.DependencyExtension;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.analyzeview.ViewPanel;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyIcons;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.extensions.customization.ProjectToolFactory;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class WebViewToolFactory implements ProjectToolFactory
{
    public Collection<Action> create(final ProjectManagementSet projectSet)
    {
        final DependencyExtension dependencyExtension = projectSet.getExtension(DependencyExtension.class);
        // Returns either a singleton set or an empty set, never null, so callers can iterate the
        // result directly.
        return (dependencyExtension != null) ? Collections.<Action>singleton(new WebViewAction(projectSet))
                                             : Collections.emptySet();
    }

    private class WebViewAction extends AbstractAction
    {
        private final ProjectManagementSet fProjectSet;

        private WebViewAction(ProjectManagementSet projectSet)
        {
            super(DependencyResources.getString("tool.label"), DependencyIcons.getIcon("icon.graph.large"));
            fProjectSet = projectSet;
            putValue(SHORT_DESCRIPTION, DependencyResources.getString("tool.description"));
            // Category, Favorite and Priority are custom action keys; autoboxing stores Favorite
            // as a Boolean and Priority as a Double.
            putValue("Category", DependencyResources.getString("tool.category"));
            putValue("Favorite", true);
            putValue("Priority", 2.0);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Default behavior. Open 'All Dependencies' global view.
            fProjectSet.getFileTransferRegistry()
                       .transfer(ViewPanel.ALL_DEPENDENCIES_KEY, Collections.<File>emptySet());
        }
    }
}
