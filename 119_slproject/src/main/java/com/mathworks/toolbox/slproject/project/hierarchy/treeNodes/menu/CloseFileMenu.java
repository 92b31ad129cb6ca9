/*
 * Menu item that closes the project files held by the selected nodes. It extends
 * ProcessChangesMenu, passing one resource key twice and restricting it to UniqueProjectFile
 * values. performAction gathers the files with the inherited getFilesFromFileNodes and runs a
 * CloseFileAction on them through the file manager.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagement.FileManager;
import com.mathworks.toolbox.slproject.project.filemanagement.UniqueProjectFile;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.CloseFileAction;

import java.util.Collection;

public class CloseFileMenu extends ProcessChangesMenu<UniqueProjectFile> {

    /**
     * Passed as both string arguments to the superclass constructor.
     */
    private static final String NAME_PROJECT_RESOURCE_STRING = "shadowedFiles.closeModel";

    private final FileManager fFileManager;

    public CloseFileMenu(FileManager fileManager) {
        super(NAME_PROJECT_RESOURCE_STRING, NAME_PROJECT_RESOURCE_STRING, UniqueProjectFile.class);
        fFileManager = fileManager;
    }

    @Override
    public void performAction(Collection<HierarchicalNode<?, ProjectException>> nodes)
        throws ProjectException {
        fFileManager.runAction(new CloseFileAction(), getFilesFromFileNodes(nodes));
    }
}
