/*
 * Tree leaf for a single folder reference, named by its stored path and holding the reference as
 * its contents. It is read-only: canEdit is false, the edit control is hidden, and getEditableName
 * returns null. Asking for children or renaming throws UnsupportedOperationException, while
 * addListener and dispose do nothing.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.list;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.LeafNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.references.FolderReference;

import java.util.List;

public class ReferencedFoldersNode extends LeafNode<FolderReference, ProjectException>
{
    protected final FolderReference fProjectReference;

    public ReferencedFoldersNode(FolderReference projectReference)
    {
        fProjectReference = projectReference;
    }

    @Override
    public List<HierarchicalNode<?, ProjectException>> getChildren() throws ProjectException
    {
        // A leaf has no child list; asking for one throws instead of returning an empty list.
        throw new UnsupportedOperationException();
    }

    /**
     * Listeners are discarded, so this node never notifies anyone of hierarchy changes.
     */
    public void addListener(HierarchyChangeListener hierarchyChangeListener)
    {
    }

    @Override
    public FolderReference getContents()
    {
        return fProjectReference;
    }

    @Override
    public String getName()
    {
        return fProjectReference.getStoredPath();
    }

    public String getEditableName() throws ProjectException
    {
        return null;
    }

    @Override
    public Class<FolderReference> getType()
    {
        return FolderReference.class;
    }

    public void rename(String s) throws ProjectException
    {
        // Throws, which matches canEdit returning false.
        throw new UnsupportedOperationException();
    }

    public boolean canEdit()
    {
        return false;
    }

    public boolean hideEdit()
    {
        return true;
    }

    public void dispose()
    {
    }
}
