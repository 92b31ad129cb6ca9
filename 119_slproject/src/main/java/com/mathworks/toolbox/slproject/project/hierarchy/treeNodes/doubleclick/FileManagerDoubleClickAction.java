/*
 * Handles a double-click on project-tree nodes by running a ShowModelAction on the
 * UniqueProjectFile values they hold, through the FileManager given at construction. needsSwing
 * returns false, and both canPerform and isApplicable return true, so any selection is accepted.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.doubleclick;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNodeUtil;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickAction;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagement.FileManager;
import com.mathworks.toolbox.slproject.project.filemanagement.UniqueProjectFile;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.ShowModelAction;

import java.util.Collection;

public class FileManagerDoubleClickAction implements HierarchicalNodeDoubleClickAction<UniqueProjectFile, ProjectException> {
    /**
     * Receives every double-click request; it is set once in the constructor and never replaced.
     */
    private final FileManager fFileManager;

    public FileManagerDoubleClickAction(FileManager manager) {
        fFileManager = manager;
    }

    @Override
    public Class<UniqueProjectFile> getValueType() {
        return UniqueProjectFile.class;
    }

    @Override
    public boolean needsSwing() {
        // Reports that this action does not require the Swing thread.
        return false;
    }

    @Override
    public void performAction(Collection<HierarchicalNode<?, ProjectException>> nodes) throws ProjectException {
        // getValueType supplies the class used to pick the file values out of the clicked nodes
        // before they are handed to the file manager.
        fFileManager.runAction(new ShowModelAction(), HierarchicalNodeUtil.extractData(nodes, getValueType()));
    }

    @Override
    public boolean canPerform(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        return true;
    }

    @Override
    public boolean isApplicable(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        return true;
    }
}
