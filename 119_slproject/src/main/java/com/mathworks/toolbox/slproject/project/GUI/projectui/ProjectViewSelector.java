/*
 * Contract for the widget that lists view nodes, tracks the selected one, and tells listeners the
 * old and new node on every selection change.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectui;

public interface ProjectViewSelector {
    ProjectViewNode getSelectedViewNode();
    ProjectViewNode.Path getSelectedPath();
    void setSelectedPath(ProjectViewNode.Path path);
    void addViewNode(ProjectViewNode viewNode);
    void update(ProjectViewNode view);
    void add(final Listener listener);

    interface Listener {
        void selectionChanged(ProjectViewNode oldNode, ProjectViewNode newNode);
    }
}
