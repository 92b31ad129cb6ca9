/*
 * Represents the root of the label tree, with one child node per project category, sorted by name.
 * The node listens to the project manager from construction until dispose. When a category is
 * added, renamed or deleted, or when metadata changes, it rebuilds its cached category list and
 * then tells each client listener that its children changed. Its contents are an
 * IdentifiableCategoryManager that wraps the project's category manager, and the root itself
 * cannot be renamed or edited.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes;

import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CategoryRootHierarchicalNode
    extends CachingHierarchicalNode<IdentifiableCategoryManager, Category, ProjectException>
    implements Selectable
{
    private final ProjectManager fProjectManager;
    private final IdentifiableCategoryManager fIdentifiableCategoryManager;
    private final ProjectEventsListener fProjectListener;
    private final Collection<HierarchyChangeListener> fClientListeners;
    /**
     * Protected so that subclasses can pass the same handler to the child nodes they build.
     */
    protected final ExceptionHandler fExceptionHandler;

    private volatile SelectionState fSelectable = SelectionState.NOT_SELECTED;

    public CategoryRootHierarchicalNode( ProjectManager projectManager, ExceptionHandler exceptionHandler )
    {
        fExceptionHandler = exceptionHandler;

        fProjectManager = projectManager;
        // Wraps the project's category manager so that the root's contents carry the project UUID
        // as their identity.
        fIdentifiableCategoryManager = new IdentifiableCategoryManager( fProjectManager );
        fProjectListener = new UpdateEventListener();

        fProjectManager.addListener( fProjectListener );

        fClientListeners = new CopyOnWriteArrayList<HierarchyChangeListener>();
    }

    @Override
    public void dispose()
    {
        super.dispose();

        fProjectManager.removeListener( fProjectListener );
    }

    @Override
    protected String getNameFor( Category category )
    {
        return category.getName();
    }

    /**
     * All four events lead to the same full rebuild; none of them uses the category it is given.
     */
    private class UpdateEventListener extends AbstractProjectEventsListener
    {
        @Override
        public void categoryRenamed( Category category )
        {
            handleProjectUpdate();
        }

        @Override
        public void categoryDeleted( Category category )
        {
            handleProjectUpdate();
        }

        @Override
        public void categoryAdded( Category category )
        {
            handleProjectUpdate();
        }

        @Override
        public void metadataChanged()
        {
            handleProjectUpdate();
        }
    }

    private void handleProjectUpdate()
    {
        try
        {
            // The list is rebuilt before any listener is told, so a listener that reads the
            // children sees the new values. If rebuilding throws, no listener is notified and the
            // exception goes to the handler.
            updateList();

            for ( HierarchyChangeListener clientListener : fClientListeners )
                clientListener.childrenChanged();
        }
        catch ( ProjectException e )
        {
            fExceptionHandler.handle( e );
        }
    }

    protected List<Category> generateValueList() throws ProjectException
    {
        // Copying all categories into a new list means sorting does not modify the collection from
        // the category manager.
        final List<Category> categoryList = new ArrayList<Category>();
        categoryList.addAll( fProjectManager.getCategoryManager().getAllCategories() );

        Collections.sort(
            categoryList,
            new Comparator<Category>()
            {
                public int compare( Category c1, Category c2 )
                {
                    // String.compareTo orders by character code, so case matters: "Zeta" sorts
                    // before "alpha" because 'Z' (90) is below 'a' (97). Equal names keep their
                    // relative order, because Collections.sort is stable.
                    return c1.getName().compareTo( c2.getName() );
                }
            }
        );

        return categoryList;
    }

    protected HierarchicalNode<Category, ProjectException> generateChildNodeFor( Category value )
    {
        // createInstanceOf loads each category node's labels at once and registers that node with
        // the project manager. Each child therefore holds its own project listener until it is
        // disposed.
        return CategoryInstanceHierarchicalNode.createInstanceOf( value, fProjectManager, fExceptionHandler );
    }

    @Override
    public void addListener( HierarchyChangeListener clientListener )
    {
        super.addListener( clientListener );
        // The local list is the one that handleProjectUpdate notifies; the base class also keeps
        // its own registration.
        fClientListeners.add( clientListener );
    }

    public IdentifiableCategoryManager getContents()
    {
        return fIdentifiableCategoryManager;
    }

    public boolean isLeaf()
    {
        return false;
    }

    public String getName()
    {
        return getNodeName();
    }

    public String getEditableName() throws ProjectException
    {
        return getName();
    }

    public static String getNodeName()
    {
        // Static, so the label text can be read from the resource key without a node.
        return SlProjectResources.getString( "ui.extension.label.name" );
    }

    public Class<IdentifiableCategoryManager> getType()
    {
        return IdentifiableCategoryManager.class;
    }

    public void rename( String newNodeName ) throws ProjectException
    {
        // The root's name is fixed and canEdit reports false, so renaming is refused outright.
        throw new UnsupportedOperationException();
    }

    public boolean hideEdit()
    {
        return true;
    }

    public boolean canEdit()
    {
        return false;
    }

    public SelectionState getSelectionState()
    {
        return fSelectable;
    }

    public void setSelectionState( SelectionState selectionState )
    {
        // Only this node's own volatile field changes; child nodes are not touched by this method.
        fSelectable = selectionState;
    }
}
