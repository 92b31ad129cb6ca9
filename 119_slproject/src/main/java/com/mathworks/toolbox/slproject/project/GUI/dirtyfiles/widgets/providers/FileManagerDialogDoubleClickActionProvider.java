/*
 * Supplies the double-click behaviour for nodes in a file manager dialog tree by registering a
 * single FileManagerDoubleClickAction with the shared base provider.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.providers;

import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.doubleclick.BasicHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickAction;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.doubleclick.FileManagerDoubleClickAction;

public class FileManagerDialogDoubleClickActionProvider extends BasicHierarchicalNodeDoubleClickActionProvider<ProjectException> {
    public FileManagerDialogDoubleClickActionProvider() {
        // Unlike the menu providers, this takes no file manager; the one action is created per
        // provider instance with no arguments.
        super(new HierarchicalNodeDoubleClickAction[]{
                new FileManagerDoubleClickAction()
        });
    }
}
