/*
 * Provides the shared behaviour for context-menu items that act on tree nodes representing
 * referenced projects (ProjectReference values). The constructor fixes a
 * DirtyProjectFilesFileManager, a label resource key and an ID. As written, the item needs Swing,
 * is always applicable and performable, and has no icon. The helpers walk one level down the tree:
 * getModelFilesFromNodes takes each selected project node, converts its direct children to File
 * objects through getFilesFromNodes, and merges them into one set. A subclass can then hand these
 * files to the dirty-files manager.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagment.DirtyProjectFilesFileManager;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.Icon;

public abstract class ProcessChangesInProjectMenu implements HierarchicalNodeMenuItem<ProjectReference, ProjectException>
{
    /**
     * Protected so that subclasses can pass the collected files to this manager.
     */
    protected final DirtyProjectFilesFileManager fDirtyProjectFilesFileManager;
    private final String fProjectResourceString;
    private final String fID;

    protected ProcessChangesInProjectMenu(DirtyProjectFilesFileManager fileManager, String projectResourceString, String id)
    {
        fDirtyProjectFilesFileManager = fileManager;
        fProjectResourceString = projectResourceString;
        fID = id;
    }

    @Override
    public Class<ProjectReference> getValueType()
    {
        return ProjectReference.class;
    }

    @Override
    public boolean needsSwing()
    {
        return true;
    }

    /**
     * Resolves the stored resource key on each call, so the label follows the loaded resources.
     */
    @Override
    public String getName()
    {
        return SlProjectResources.getString(fProjectResourceString);
    }

    @Override
    public String getID()
    {
        return fID;
    }

    /**
     * Accepts any selection, including an empty one; subclasses override this to limit when the
     * action is enabled.
     */
    @Override
    public boolean canPerform(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        return true;
    }

    @Override
    public boolean isApplicable(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        return true;
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    /**
     * Works on the children of the given nodes, not the nodes themselves, so passing file nodes
     * directly collects their children instead.
     */
    protected static Collection<File> getModelFilesFromNodes(Collection<HierarchicalNode<?, ProjectException>> nodes) throws ProjectException
    {
        // A HashSet drops a file listed under two selected projects, and loses the order of the
        // children.
        Collection<File> files = new HashSet<File>();
        for (HierarchicalNode<?, ProjectException> node:nodes) {
            // An empty selection, or projects without children, yields an empty set; the first
            // failing child aborts the whole collection.
            files.addAll(getFilesFromNodes(node.getChildren()));
        }
        return files;
    }

    protected static Collection<File> getFilesFromNodes(Collection<HierarchicalNode<?, ProjectException>> nodes) throws ProjectException {
        try {
            return ListTransformer.transform(nodes, new Transformer<HierarchicalNode<?, ProjectException>, File, Exception>() {
                @Override
                public File transform(HierarchicalNode<?, ProjectException> node) throws Exception {
                    // Each child's contents must be a File; other contents fail with
                    // ClassCastException and are wrapped below.
                    return (File) node.getContents();
                }
            });
        } catch (Exception e) {
            // Wrapping every exception means callers only have to handle ProjectException.
            throw new CoreProjectException(e);
        }
    }
}
