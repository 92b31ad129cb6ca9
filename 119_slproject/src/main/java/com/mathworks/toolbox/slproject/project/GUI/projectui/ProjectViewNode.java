/*
 * Describes a project view that builds a Swing component, can be disposed, and reports its tree
 * path, icon, visibility and tool strips. Through its Notifier, a view tells its host when its
 * path, icon, tool strips or visibility change, or when it wants to be shown.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectui;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.ProjectToolStripFactory;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

public interface ProjectViewNode extends ComponentBuilder, Disposable {
    Path getPath();
    Icon getIcon();
    boolean isVisible();

    interface Notifier {
        void pathChanged();
        void iconChanged();
        void toolStripsChanged();
        void requestDisplay();
        void visibilityChanged();
        ViewContext getContext();
    }
    interface Path {
        double getPriority();
        String getName();
        Path getParent();
        List<String> getPath();
    }

    Collection<ProjectToolStripFactory> getToolStripFactories();
    String getDefaultToolStripTab(String tabKey);

}
