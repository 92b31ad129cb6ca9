/*
 * Supplies context menu items for tree nodes listing shadowed project files. The constructor
 * builds a show model item and a close file item around the given shadowed file manager and hands
 * them to the shared base provider as an array.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.providers;

import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagment.ShadowedProjectFilesFileManager;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.CloseFileMenu;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.ShowModelMenu;

public class ShadowedFileManagerMenuProvider extends BasicHierarchicalNodeMenuProvider<ProjectException> {
    public ShadowedFileManagerMenuProvider(ShadowedProjectFilesFileManager fileManager) {
        // Unlike the dirty file provider there is no discard item here; both items share the
        // single fileManager passed in.
        super(new HierarchicalNodeMenuItem[]{
                new ShowModelMenu(fileManager),
                new CloseFileMenu(fileManager)
        });
    }
}
