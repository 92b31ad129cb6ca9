/*
 * Represents one label category as an expandable, checkable node in a hierarchy tree, with one
 * child node per label of the category. The node registers a listener with the project manager
 * when it is constructed and must be disposed to unregister. While registered, a label
 * modification makes it rebuild its cached child list, and a metadata change makes it tell its
 * client listeners that its contents changed. Client listeners are kept both by the caching base
 * class and in a local list, which this class uses for its own contents notifications.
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
import com.mathworks.toolbox.slproject.project.labels.display.CategoryDisplay;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CategoryInstanceHierarchicalNode extends CachingHierarchicalNode<Category, Label, ProjectException> implements Selectable
{
    private final Category fCategory;
    private final ProjectManager fProjectManager;
    private final ProjectEventsListener fProjectEvent;
    private final Collection<HierarchyChangeListener> fClientListeners;
    private final ExceptionHandler fExceptionHandler;

    /**
     * Selection state for the checkbox tree, starting as not selected. It is volatile so that a
     * state set on one thread is seen by readers on another.
     */
    private volatile SelectionState fSelectable = SelectionState.NOT_SELECTED;

    protected CategoryInstanceHierarchicalNode( ProjectManager projectManager,
                                                Category category,
                                                ExceptionHandler exceptionHandler )
    {
        fExceptionHandler = exceptionHandler;

        fCategory = category;

        fProjectManager = projectManager;

        fClientListeners = new CopyOnWriteArrayList<HierarchyChangeListener>();

        fProjectEvent = new UpdateEventListener();

        // Every constructed node holds this listener on the project manager until dispose is
        // called.
        fProjectManager.addListener( fProjectEvent );
    }

    /**
     * Creates a node and fills its child list straight away. If loading the labels fails, the
     * failure is passed to the exception handler and the node is still returned.
     */
    public static CategoryInstanceHierarchicalNode createInstanceOf( Category category, ProjectManager projectManager, ExceptionHandler exceptionHandler )
    {
        final CategoryInstanceHierarchicalNode node
            = new CategoryInstanceHierarchicalNode( projectManager, category, exceptionHandler );

        try
        {
            node.updateList();
        }
        catch ( ProjectException e )
        {
            exceptionHandler.handle( e );
        }

        return node;
    }

    @Override
    public String toString()
    {
        // Adds the hash code from the base class so that two nodes for categories with the same
        // name still print differently.
        return fCategory.getName() + ": @" + super.hashCode();
    }

    @Override
    public void dispose()
    {
        super.dispose();

        // Removing the listener stops project events from reaching a discarded node. Without this,
        // the project manager would keep a reference to the listener, and so to the node.
        fProjectManager.removeListener( fProjectEvent );
    }

    public boolean canEdit()
    {
        return !fCategory.isReadOnly();
    }

    public SelectionState getSelectionState()
    {
        return fSelectable;
    }

    public void setSelectionState( SelectionState selectionState )
    {
        fSelectable = selectionState;
    }

    /**
     * Receives project events for as long as the node is registered.
     */
    private class UpdateEventListener extends AbstractProjectEventsListener
    {
        @Override
        public void metadataChanged()
        {
            // A metadata change only notifies client listeners; the cached child list is not
            // rebuilt here.
            broadcastNodeUpdate();
        }

        @Override
        public void labelModified( Label label )
        {
            try
            {
                // Any label modification reloads this node's child list from the category, whether
                // or not the label belongs to it, because the label argument is not examined.
                updateList();
            }
            catch ( ProjectException e )
            {
                fExceptionHandler.handle( e );
            }
        }
    }

    public void broadcastNodeUpdate()
    {
        // Iterates the copy-on-write list, so a listener added during the loop does not disturb it
        // and is not called in this round.
        for ( HierarchyChangeListener clientListener : fClientListeners )
            clientListener.contentsChanged();
    }

    @Override
    protected HierarchicalNode<Label, ProjectException> generateChildNodeFor( Label value )
    {
        return new LabelInstanceHierarchicalNode( value, fCategory );
    }

    protected List<Label> generateValueList() throws ProjectException
    {
        // The labels are copied into a new list, so the cached value list does not share the
        // collection returned by the category.
        return new ArrayList<Label>( fCategory.getLabels() );
    }

    public Category getContents()
    {
        return fCategory;
    }

    public boolean hideEdit()
    {
        return false;
    }

    public boolean isLeaf()
    {
        return false;
    }

    public String getName()
    {
        // The shown name comes from CategoryDisplay, while getEditableName returns the raw
        // category name.
        return CategoryDisplay.getDisplayString( fCategory );
    }

    @Override
    protected String getNameFor( Label value )
    {
        return value.getName();
    }

    public String getEditableName() throws ProjectException
    {
        return fCategory.getName();
    }

    public Class<Category> getType()
    {
        return Category.class;
    }

    public void rename( String newNodeName ) throws ProjectException
    {
        try
        {
            // Renaming to the current name returns without calling the category manager.
            if ( fCategory.getName().equals( newNodeName ) )
                return;

            fProjectManager.getCategoryManager().renameCategory( fCategory, newNodeName );
        }
        catch ( ProjectException e )
        {
            // Failures go to the exception handler rather than being thrown, so callers never
            // receive a ProjectException from this method despite its signature.
            fExceptionHandler.handle( e );
        }
    }

    @Override
    public void addListener( HierarchyChangeListener clientListener )
    {
        super.addListener( clientListener );
        // The local copy is what broadcastNodeUpdate iterates; the base class also keeps its own
        // registration.
        fClientListeners.add( clientListener );
    }
}
