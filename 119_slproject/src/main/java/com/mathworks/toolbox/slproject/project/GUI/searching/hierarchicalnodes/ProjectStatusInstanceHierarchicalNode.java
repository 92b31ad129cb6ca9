/*
 * Represents one project file status as a fixed leaf of the search filter tree. It holds a single
 * UniqueProjectNodeStatus, reports it as its contents and type, and shows its UUID as its name. It
 * refuses editing, renaming, children and listeners.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.LeafNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.util.List;

public class ProjectStatusInstanceHierarchicalNode extends LeafNode<UniqueProjectNodeStatus, ProjectException>
{
    private final UniqueProjectNodeStatus fProjectNodeStatus;

    public ProjectStatusInstanceHierarchicalNode( final UniqueProjectNodeStatus nodeStatus )
    {
        fProjectNodeStatus = nodeStatus;
    }

    @Override
    public List<HierarchicalNode<?, ProjectException>> getChildren() throws ProjectException
    {
        // A leaf never has children, so this always throws UnsupportedOperationException, and
        // callers must test for a leaf first.
        throw new UnsupportedOperationException();
    }

    /**
     * Listeners are ignored because the wrapped status is final and the node never changes.
     */
    @Override
    public void addListener( final HierarchyChangeListener listener )
    {
        /* We never have changes */
    }

    @Override
    public UniqueProjectNodeStatus getContents()
    {
        return fProjectNodeStatus;
    }

    @Override
    public String getName()
    {
        // The name is the status constant's toString text, which is also the key the root uses for
        // this child.
        return fProjectNodeStatus.getUUID();
    }

    @Override
    public String getEditableName() throws ProjectException
    {
        return getName();
    }

    @Override
    public void rename( final String name ) throws ProjectException
    {
        /* Not going to happen */
    }

    @Override
    public Class<UniqueProjectNodeStatus> getType()
    {
        return UniqueProjectNodeStatus.class;
    }

    @Override
    public boolean canEdit()
    {
        return false;
    }

    @Override
    public boolean hideEdit()
    {
        return true;
    }

    @Override
    public void dispose()
    {
        /* Nothing to dispose */
    }
}
