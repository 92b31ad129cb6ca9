/*
 * Represents the root of the entry point group tree. Its children are a placeholder group followed
 * by every group that the entry point manager reports. Instances are built only through
 * newInstance, which attaches the project listener after construction, and dispose detaches it. On
 * an entry point change or a metadata change, the node rebuilds its cached list and then tells
 * each client listener that its children changed, with any failure going to the exception handler.
 * The root cannot be edited, and its contents are an IdentifiableEntryPointManager built from the
 * project manager.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EntryPointGroupRootHierarchicalNode
    extends CachingHierarchicalNode<IdentifiableEntryPointManager, EntryPointGroup, ProjectException>
{
    private final ProjectManager fProjectManager;
    private final ProjectEventsListener fProjectListener;
    private final IdentifiableEntryPointManager fEntryPointManager;
    private final Collection<HierarchyChangeListener> fClientListeners;
    private final ExceptionHandler fExceptionHandler;

    /**
     * Private, so every node is made through newInstance, which registers the listener that this
     * constructor creates.
     */
    private EntryPointGroupRootHierarchicalNode( ProjectManager projectManager,
                                                 ExceptionHandler exceptionHandler )
    {
        fExceptionHandler = exceptionHandler;

        fProjectManager = projectManager;
        fProjectListener = new UpdateEventListener();
        fEntryPointManager = new IdentifiableEntryPointManager( fProjectManager );

        fClientListeners = new CopyOnWriteArrayList<HierarchyChangeListener>();
    }

    public static EntryPointGroupRootHierarchicalNode newInstance( ProjectManager projectManager,
                                                                   ExceptionHandler exceptionHandler )
    {
        final EntryPointGroupRootHierarchicalNode newRootNode
            = new EntryPointGroupRootHierarchicalNode( projectManager, exceptionHandler );

        // The listener is registered only after the constructor has finished, so events never
        // arrive at a partly built node.
        projectManager.addListener( newRootNode.fProjectListener );

        return newRootNode;
    }

    public static String getNodeName()
    {
        return SlProjectResources.getString( "entryPoint.groups" );
    }

    @Override
    public void dispose()
    {
        super.dispose();
        fProjectManager.removeListener( fProjectListener );
    }
    
    private void handleProjectUpdate()
    {
        try
        {
            // The list is rebuilt before any listener is told, so listeners that read the children
            // see the new groups. If rebuilding throws, no listener is notified.
            updateList();

            for ( HierarchyChangeListener clientListener : fClientListeners )
                clientListener.childrenChanged();
        }
        catch ( ProjectException e )
        {
            fExceptionHandler.handle( e );
        }
    }

    protected List<EntryPointGroup> generateValueList() throws ProjectException
    {
        final List<EntryPointGroup> valueList = new ArrayList<EntryPointGroup>();

        // A fresh NullEntryPointGroup is added first on every rebuild, so the placeholder always
        // heads the list.
        valueList.add( new NullEntryPointGroup() );
        // The project's own groups follow the placeholder, in the order the entry point manager
        // returns them.
        valueList.addAll( fProjectManager.getEntryPointManager().getEntryPointGroups() );

        return valueList;
    }

    protected HierarchicalNode<EntryPointGroup, ProjectException> generateChildNodeFor( EntryPointGroup value )
    {
        // Each child receives the current entry point manager from the project manager and later
        // uses it for renaming.
        return new EntryPointGroupInstanceHierarchicalNode( value, fProjectManager.getEntryPointManager() );
    }

    @Override
    protected String getNameFor( EntryPointGroup value )
    {
        return value.getName();
    }

    public IdentifiableEntryPointManager getContents()
    {
        return fEntryPointManager;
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

    public Class<IdentifiableEntryPointManager> getType()
    {
        return IdentifiableEntryPointManager.class;
    }

    public void rename( String newNodeName ) throws ProjectException
    {

    }

    @Override
    public void addListener( HierarchyChangeListener clientListener )
    {
        super.addListener( clientListener );
        // The local list is the one that handleProjectUpdate notifies; the base class also keeps
        // its own registration.
        fClientListeners.add( clientListener );
    }

    public boolean canEdit()
    {
        return false;
    }

    public boolean hideEdit()
    {
        return true;
    }

    /**
     * Only these two events are overridden, and each one rebuilds the whole list.
     */
    private class UpdateEventListener extends AbstractProjectEventsListener
    {
        @Override
        public void entryPointsChanged()
        {
            handleProjectUpdate();
        }

        @Override
        public void metadataChanged()
        {
            handleProjectUpdate();
        }
    }
}
