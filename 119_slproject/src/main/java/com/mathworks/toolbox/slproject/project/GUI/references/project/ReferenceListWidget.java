/*
 * Builds the tree view that lists a project's references, giving it a root node, a context menu of
 * add, remove and open items, icons that depend on which projects are loaded, no drag data and no
 * double-click action. The create method builds the widget on the calling thread, binds the shared
 * deferred exception handler to the widget's component, then fills the list on the project
 * executor and selects the first node back on the Swing event thread. Any failure from filling the
 * list goes to that same handler, so the widget is returned before its contents exist.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeConditionallySelectableJTreeNodeFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.NullHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.AugmentedHierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.HierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.project.icon.ReferenceIconProducer;
import com.mathworks.toolbox.slproject.project.GUI.references.project.menu.AddNewReferenceMenu;
import com.mathworks.toolbox.slproject.project.GUI.references.project.menu.AddToolboxReferenceMenuItem;
import com.mathworks.toolbox.slproject.project.GUI.references.project.menu.OpenReferenceMenuItem;
import com.mathworks.toolbox.slproject.project.GUI.references.project.menu.RemoveProjectReferenceMenuItem;
import com.mathworks.toolbox.slproject.project.GUI.references.project.menu.RemoveToolboxReferenceMenuItem;
import com.mathworks.toolbox.slproject.project.GUI.references.view.LoadedProjectResolver;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

public class ReferenceListWidget extends HierarchicalNodeTreeView<ProjectException> {

    /**
     * Used as the Swing name of the inner tree, so other code can find the tree by this value.
     */
    public static final String NAME = "Reference List";

    private ReferenceListWidget(
        ProjectReferencesRootHierarchicalNode referenceRootNode,
        ProjectManager projectManager,
        LoadedProjectResolver loadedProjectResolver,
        DeferredComponentExceptionHandler viewContext) {

        // The node factory caches tree nodes under the root; the empty transferable array gives no
        // drag data, and the null provider makes double-click do nothing.
        super(
            new HierarchicalNodeConditionallySelectableJTreeNodeFactory().
                withNodeCaching(referenceRootNode),
            referenceRootNode,
            new ReferenceNodeMenus(projectManager, viewContext),
            new AugmentedHierarchicalNodeTransferableProvider(new HierarchicalNodeTransferableProvider[0]),
            (HierarchicalNodeDoubleClickActionProvider) new NullHierarchicalNodeDoubleClickActionProvider(),
            new ReferenceIconProducer(loadedProjectResolver),
            viewContext,
            ProjectExecutor.getInstance());

        // Root handles let the top-level nodes be expanded and collapsed even though the root
        // itself may be hidden.
        fTree.setShowsRootHandles(true);
        fTree.setName(NAME);
        expandRootTreeNodes();
        // Newly added references are selected as they appear, so a reference added through the
        // menu is highlighted at once.
        setAlwaysSelectNewItems(true);
        getComponent().setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * Supplies the context menu; each item receives the project manager and the shared exception
     * handler, so failures in menu actions are reported against the same component.
     */
    private static class ReferenceNodeMenus extends
        BasicHierarchicalNodeMenuProvider<ProjectException> {

        ReferenceNodeMenus(
            ProjectManager projectManager,
            DeferredComponentExceptionHandler viewContext) {

            super(new HierarchicalNodeMenuItem[]{
                new AddNewReferenceMenu(projectManager, viewContext),
                new RemoveProjectReferenceMenuItem(projectManager, viewContext),
                new OpenReferenceMenuItem(viewContext),
                new AddToolboxReferenceMenuItem(projectManager, viewContext),
                new RemoveToolboxReferenceMenuItem(projectManager, viewContext)
            });
        }
    }

    /**
     * The store must be a ProjectStoreManager, because it is cast to one for the loaded-project
     * resolver; any other store type throws a ClassCastException here.
     */
    public static ReferenceListWidget create(
        final ProjectManager projectManager,
        final ProjectStore projectStore) {

        final DeferredComponentExceptionHandler viewContext = new DeferredComponentExceptionHandler();

        final ProjectReferencesRootHierarchicalNode rootNode =
            ProjectReferencesRootHierarchicalNode.newInstance(projectManager, projectStore, viewContext);

        final ReferenceListWidget rtn =
            new ReferenceListWidget(
                rootNode,
                projectManager,
                new LoadedProjectResolver((ProjectStoreManager)projectStore),
                viewContext);
        // The handler can only be bound once the widget exists, and this happens before the
        // background task starts, so errors from the list update have a component to report
        // against.
        viewContext.setComponent(rtn.getComponent());

        // The list update runs off the event thread, and the selection is posted back to it
        // because Swing components must only be touched there.
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    rootNode.updateList();
                    // Selection is queued only after updateList returns, so there are nodes to
                    // select; if the update throws, no selection is attempted.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            rtn.selectFirstNode();
                        }
                    });

                } catch (ProjectException e) {
                    // The failure is reported through the deferred handler and the list keeps
                    // whatever nodes it had.
                    viewContext.handle(e);
                }
            }
        });

        return rtn;
    }
}
