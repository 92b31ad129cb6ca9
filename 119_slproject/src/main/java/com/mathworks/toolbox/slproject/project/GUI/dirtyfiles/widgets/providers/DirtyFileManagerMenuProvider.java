/*
 * Supplies the context menu items for tree nodes in the dirty project files view. The constructor
 * wraps one file manager in three items (discard changes in project, show model and discard file
 * changes) and hands them to the shared base provider as an array.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.providers;

import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagment.DirtyProjectFilesFileManager;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.DiscardChangesInProjectMenu;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.DiscardFileChangesMenu;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.ShowModelMenu;

public class DirtyFileManagerMenuProvider extends BasicHierarchicalNodeMenuProvider<ProjectException> {
    public DirtyFileManagerMenuProvider(DirtyProjectFilesFileManager fileManager) {
        // All three items are built on the same fileManager instance passed in, and the base
        // provider receives them in this array order.
        super(new HierarchicalNodeMenuItem[]{
                new DiscardChangesInProjectMenu(fileManager),
                new ShowModelMenu(fileManager),
                new DiscardFileChangesMenu(fileManager)
        });
    }
}
