/*
 * Shows project status entries as a tree by pairing this view with a caching root node and loading
 * that node's list through the palette's update executor. The create factory uses a root node that
 * is loaded once at creation. createWithProjectStatusFactory instead builds its root from a
 * broadcasting factory and reloads it each time the factory reports new contents. Both factories
 * build the palette, bind the deferred exception handler to the palette's component, then queue
 * updateTree. Failures while loading go to that handler rather than back to the caller.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.widgets;

import com.mathworks.toolbox.cmlinkutils.util.BroadcastingFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeConditionallySelectableJTreeNodeFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.NullHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.HierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.NullHierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.ProjectStatusFromFactoryRootHierarchicalNode;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.ProjectStatusRootHierarchicalNode;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.UniqueProjectNodeStatus;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette.icons.FileAttributePaletteIconProvider;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.util.Collection;

public class ProjectStatusPalette extends HierarchicalNodeTreeView<ProjectException>
{
    // Update Service
    private final UpdateExecutor fUpdateExecutor = new UpdateExecutor( ProjectExecutor.getInstance() );

    public static final String NAME = "Project Status Palette";

    /**
     * Wires the tree view with a node factory that is selectable or not per isSelectable, an empty
     * menu-item array, null transferable and double-click providers and file-attribute icons, with
     * node work run on the shared ProjectExecutor.
     */
    private ProjectStatusPalette(ProjectStatusRootHierarchicalNode projectStatusRootHierarchicalNode, boolean isSelectable,
                                 DeferredComponentExceptionHandler deferredComponentExceptionHandler)
    {
        super(new HierarchicalNodeConditionallySelectableJTreeNodeFactory(isSelectable), projectStatusRootHierarchicalNode,
              new BasicHierarchicalNodeMenuProvider(new HierarchicalNodeMenuItem[0]),
              (HierarchicalNodeTransferableProvider) new NullHierarchicalNodeTransferableProvider(),
              (HierarchicalNodeDoubleClickActionProvider) new NullHierarchicalNodeDoubleClickActionProvider(),
              new FileAttributePaletteIconProvider(),
              deferredComponentExceptionHandler, ProjectExecutor.getInstance());
        // Binds the handler to this view's component so errors from building or loading the tree
        // are reported against it; the factories bind it again once construction returns.
        deferredComponentExceptionHandler.setComponent(getComponent());
        // Standard JTree setting: top-level nodes get no expand handles.
        fTree.setShowsRootHandles(false);
        setName(NAME);
    }

    /**
     * The root node is loaded once, right after the view exists; nothing here queues a later
     * reload.
     */
    public static ProjectStatusPalette create(boolean isSelectable)
    {
        final DeferredComponentExceptionHandler deferredComponentExceptionHandler = new DeferredComponentExceptionHandler();
        final ProjectStatusRootHierarchicalNode rootNode = new ProjectStatusRootHierarchicalNode();
        final ProjectStatusPalette projectStatusPalette = new ProjectStatusPalette(rootNode, isSelectable, deferredComponentExceptionHandler);
        deferredComponentExceptionHandler.setComponent(projectStatusPalette.getComponent());
        // Queued after the handler is bound, so a ProjectException from the first load already has
        // a component to report against.
        updateTree(rootNode, deferredComponentExceptionHandler, projectStatusPalette.fUpdateExecutor);
        return projectStatusPalette;
    }

    /**
     * Unlike create, registers a listener so each contentsUpdated broadcast from
     * broadcastingFactory queues another reload of the same root node.
     */
    public static HierarchicalNodeTreeView<ProjectException> createWithProjectStatusFactory(boolean isSelectable,
                                                                                            final BroadcastingFactory<Collection<UniqueProjectNodeStatus>> broadcastingFactory)
    {
        final DeferredComponentExceptionHandler deferredComponentExceptionHandler = new DeferredComponentExceptionHandler();
        final ProjectStatusFromFactoryRootHierarchicalNode rootNode = new ProjectStatusFromFactoryRootHierarchicalNode(broadcastingFactory);
        final ProjectStatusPalette projectStatusPalette = new ProjectStatusPalette(rootNode, isSelectable, deferredComponentExceptionHandler);
        deferredComponentExceptionHandler.setComponent(projectStatusPalette.getComponent());
        broadcastingFactory.addListener(new BroadcastingFactory.Listener() {
            public void contentsUpdated()
            {
                updateTree(rootNode, deferredComponentExceptionHandler, projectStatusPalette.fUpdateExecutor);
            }
        });
        // Initial load, so the tree has contents before the factory's first broadcast.
        updateTree(rootNode, deferredComponentExceptionHandler, projectStatusPalette.fUpdateExecutor);
        return projectStatusPalette;
    }

    /**
     * Hands a refresh of rootNode's cached list to updateExecutor as a Runnable, so the caller
     * gets neither a result nor an exception back.
     */
    private static void updateTree(final CachingHierarchicalNode<UniqueProjectNodeStatus, UniqueProjectNodeStatus, ProjectException> rootNode,
                                   final ExceptionHandler deferredComponentExceptionHandler,
                                   UpdateExecutor updateExecutor)
    {
        updateExecutor.execute(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    rootNode.updateList();
                }
                catch (ProjectException e)
                {
                    // A failed refresh is passed to the handler, which reports it against the
                    // component it was bound to; the exception does not escape the Runnable.
                    deferredComponentExceptionHandler.handle(e);
                }
            }
        });
    }
}
