/*
 * Represents one entry point group as a leaf in a hierarchy tree. It shows the group's name and,
 * when editing is allowed, renames the group through the entry point manager it was given. It
 * keeps no listeners and holds no resources, so adding a listener and disposing do nothing.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.LeafNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;

import java.util.List;

public class EntryPointGroupInstanceHierarchicalNode extends LeafNode<EntryPointGroup, ProjectException>
{
    private final EntryPointGroup fEntryPointGroup;
    private final EntryPointManager fEntryPointManager;

    public EntryPointGroupInstanceHierarchicalNode( EntryPointGroup entryPointGroup,
                                                    EntryPointManager entryPointManager )
    {
        fEntryPointGroup = entryPointGroup;
        fEntryPointManager = entryPointManager;
    }

    public List<HierarchicalNode<?, ProjectException>> getChildren() throws ProjectException
    {
        // Returns null, not an empty list, because this node has no children.
        return null;
    }

    public EntryPointGroup getContents()
    {
        return fEntryPointGroup;
    }

    public String getName()
    {
        return fEntryPointGroup.getName();
    }

    public String getEditableName() throws ProjectException
    {
        return getName();
    }

    public Class<EntryPointGroup> getType()
    {
        return EntryPointGroup.class;
    }

    public void rename( String newNodeName ) throws ProjectException
    {
        // The rename is passed on without comparing names, unlike the category node, which skips
        // an unchanged name.
        fEntryPointManager.renameEntryPointGroup( fEntryPointGroup, newNodeName );
    }

    public boolean canEdit()
    {
        // Only a group that has a UUID can be edited; a group without one is shown but cannot be
        // renamed from the tree.
        return fEntryPointGroup.getUUID() != null;
    }

    public boolean hideEdit()
    {
        return false;
    }

    public void addListener( HierarchyChangeListener clientListener )
    {
        // No Action
    }

    public void dispose()
    {
        // No Action
    }
}
