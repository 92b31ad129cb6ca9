/*
 * Provides the shared behaviour for context-menu items that act on tree nodes holding
 * UniqueProjectFile values; each concrete subclass supplies the action itself. The constructor
 * fixes a file manager, a resource key for the label and an ID, and every query method then
 * answers from those fields or a constant. As written, the item runs on the Swing thread, is
 * always applicable and performable, and shows no icon. Subclasses turn the selected nodes into
 * plain File objects through getFilesFromNodes, which reports any failure as a
 * CoreProjectException.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagment.FileManager;
import com.mathworks.toolbox.slproject.project.filemanagment.UniqueProjectFile;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collection;

import javax.swing.Icon;

/**
 * Base class for context menu items that act on project files
 */
public abstract class ProcessChangeToFileMenu implements HierarchicalNodeMenuItem<UniqueProjectFile, ProjectException>
{
    /**
     * Protected so that subclasses can run their file action through the same manager given at
     * construction.
     */
    protected final FileManager fFileManager;
    /**
     * Holds a resource key, not display text; getName resolves it.
     */
    private final String fProjectResourceString;
    private final String fID;

    protected ProcessChangeToFileMenu(FileManager fileManager, String projectResourceString, String id)
    {
        fFileManager = fileManager;
        fProjectResourceString = projectResourceString;
        fID = id;
    }

    @Override
    public Class<UniqueProjectFile> getValueType()
    {
        return UniqueProjectFile.class;
    }

    @Override
    public boolean needsSwing()
    {
        return true;
    }

    public String getName()
    {
        // The lookup runs on each call, so the label always comes from the current resource
        // bundle.
        return SlProjectResources.getString(fProjectResourceString);
    }

    public String getID()
    {
        return fID;
    }

    /**
     * Accepts any selection, including an empty one; a subclass must override this to restrict
     * when the action is enabled.
     */
    public boolean canPerform(Collection<HierarchicalNode<?, ProjectException>> nodes)
    {
        return true;
    }

    public boolean isApplicable(Collection<HierarchicalNode<?, ProjectException>> nodes)
    {
        return true;
    }

    public Icon getIcon()
    {
        return null;
    }

    /**
     * Returns one File per node, in the order ListTransformer produces.
     */
    protected static Collection<File> getFilesFromNodes(Collection<HierarchicalNode<?, ProjectException>> nodes) throws ProjectException {
        try {
            return ListTransformer.transform(nodes, new Transformer<HierarchicalNode<?, ProjectException>, File, Exception>() {
                @Override
                public File transform(HierarchicalNode<?, ProjectException> node) throws Exception {
                    // The cast assumes each node's contents is a File; other contents raise
                    // ClassCastException, which the catch below wraps.
                    return (File) node.getContents();
                }
            });
        } catch (Exception e) {
            // Every exception from the transform, checked or runtime, leaves as a single project
            // exception type, so callers handle only ProjectException.
            throw new CoreProjectException(e);
        }
    }
}
