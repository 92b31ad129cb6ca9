/*
 * Builds the "type is" branch of the search filter tree, whose children are the file extension
 * filters returned by FileExtensionFilterUtils. Each filter is wrapped in a
 * UniqueFileExtensionFilter, which serves as both the key and the contents of a selectable leaf
 * node. The overridden CachingHierarchicalNode hooks generateValueList, getNameFor and
 * generateChildNodeFor supply those keys, their names and their nodes. The root also keeps a
 * checkbox selection state of its own, separate from the states held by the decorators around its
 * children.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.FileExtensionFilterUtils;
import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.selection.SelectableHierarchicalNodeDecorator;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Collection;
import java.util.List;

public class FileExtensionRootHierarchicalNode
        extends CachingHierarchicalNode<UniqueFileExtensionFilter, UniqueFileExtensionFilter, ProjectException>
        implements Selectable
{
    /**
     * Volatile so that a state written by setSelectionState on one thread is visible to
     * getSelectionState on another; the root starts unselected.
     */
    private volatile SelectionState fSelectable = SelectionState.NOT_SELECTED;

    @Override
    protected List<UniqueFileExtensionFilter> generateValueList() throws ProjectException
    {
        final Collection<FileExtensionFilter> fileExtensionFilters = FileExtensionFilterUtils.getFileExtensionFilters();
        final Collection<UniqueFileExtensionFilter> results = ListTransformer.transform( fileExtensionFilters, new SafeTransformer< FileExtensionFilter, UniqueFileExtensionFilter >()
        {
            @Override
            public UniqueFileExtensionFilter transform( final FileExtensionFilter fileExtensionFilter )
            {
                return new UniqueFileExtensionFilter( fileExtensionFilter );
            }
        } );
        // The cast relies on ListTransformer.transform returning a List at run time.
        return (List< UniqueFileExtensionFilter >) results;
    }

    @Override
    protected HierarchicalNode<UniqueFileExtensionFilter, ProjectException> generateChildNodeFor( final UniqueFileExtensionFilter key )
    {
        // Every child starts unselected in its own decorator, whatever state the root currently
        // holds.
        return new SelectableHierarchicalNodeDecorator<UniqueFileExtensionFilter, ProjectException>(
            new FileExtensionInstanceHierarchicalNode( key ),
            SelectionState.NOT_SELECTED
        );
    }

    @Override
    protected String getNameFor( final UniqueFileExtensionFilter key )
    {
        return key.getUUID();
    }

    @Override
    public UniqueFileExtensionFilter getContents()
    {
        // Returns a new wrapper around null, whose UUID is the same localized "type is" text that
        // getName returns.
        return new UniqueFileExtensionFilter( null );
    }

    @Override
    public boolean isLeaf()
    {
        // Always false, so the root counts as a branch even when no filters exist.
        return false;
    }

    @Override
    public String getName()
    {
        return SlProjectResources.getFilterString( "gui.typeIs" );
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
    public Class<UniqueFileExtensionFilter> getType()
    {
        return UniqueFileExtensionFilter.class;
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
