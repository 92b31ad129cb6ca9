/*
 * Builds the "status is" branch of the search filter tree, with one child for each
 * ProjectNodeStatus constant. Each constant is wrapped in a UniqueProjectNodeStatus that serves as
 * both the key and the contents of a selectable leaf node. The overridden CachingHierarchicalNode
 * hooks generateValueList, getNameFor and generateChildNodeFor supply those keys, their names and
 * their nodes. The root also keeps a checkbox selection state of its own, separate from the
 * decorators around its children.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes;

import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.selection.SelectableHierarchicalNodeDecorator;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ProjectStatusRootHierarchicalNode
        extends CachingHierarchicalNode<UniqueProjectNodeStatus, UniqueProjectNodeStatus, ProjectException>
        implements Selectable
{
    /**
     * Volatile so that a state set on one thread is seen by readers on another; the root starts
     * unselected.
     */
    private volatile SelectionState fSelectable = SelectionState.NOT_SELECTED;

    @Override
    protected List<UniqueProjectNodeStatus> generateValueList() throws ProjectException
    {
        // values() yields the enum constants in declaration order.
        final Collection<ProjectNodeStatus> nodeStatuses = Arrays.asList( ProjectNodeStatus.values() );
        final Collection<UniqueProjectNodeStatus> results = ListTransformer.transform( nodeStatuses, new SafeTransformer<ProjectNodeStatus, UniqueProjectNodeStatus>()
        {
            @Override
            public UniqueProjectNodeStatus transform( final ProjectNodeStatus nodeStatus )
            {
                return new UniqueProjectNodeStatus( nodeStatus );
            }
        } );
        // The cast relies on ListTransformer.transform returning a List at run time.
        return (List< UniqueProjectNodeStatus >) results;
    }

    @Override
    protected HierarchicalNode<UniqueProjectNodeStatus, ProjectException> generateChildNodeFor( final UniqueProjectNodeStatus key )
    {
        // Every child starts unselected in its own decorator, regardless of the root's state.
        return new SelectableHierarchicalNodeDecorator< UniqueProjectNodeStatus, ProjectException >(
                new ProjectStatusInstanceHierarchicalNode( key ),
                SelectionState.NOT_SELECTED
        );
    }

    @Override
    protected String getNameFor( final UniqueProjectNodeStatus key )
    {
        // Keys are named by the status's toString text, matching the name the child node shows.
        return key.getUUID();
    }

    @Override
    public UniqueProjectNodeStatus getContents()
    {
        // Returns a new wrapper around null, whose UUID is the same localized "status is" text
        // that getName returns.
        return new UniqueProjectNodeStatus( null );
    }

    @Override
    public boolean isLeaf()
    {
        return false;
    }

    @Override
    public String getName()
    {
        return SlProjectResources.getFilterString( "gui.statusIs" );
    }

    @Override
    public String getEditableName() throws ProjectException
    {
        return getName();
    }

    @Override
    public void rename( String name ) throws ProjectException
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
    public SelectionState getSelectionState()
    {
        return fSelectable;
    }

    @Override
    public void setSelectionState( final SelectionState selectionState )
    {
        fSelectable = selectionState;
    }
}
