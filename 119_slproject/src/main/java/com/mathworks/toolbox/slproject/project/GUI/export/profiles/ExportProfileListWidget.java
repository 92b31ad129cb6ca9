/*
 * Tree view that lists export profiles under a root node without root handles. create builds the
 * root node and the widget, then registers a listener with the event-broadcasting manager so that
 * every profile change rebuilds the list. It then runs a task on the project executor that calls
 * discard on the manager, loads the list and selects the first node back on the Swing event
 * thread. The context menu offers add and remove, no transferable providers are given, and every
 * icon is null.
 */
package com.mathworks.toolbox.slproject.project.GUI.export.profiles;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeConditionallySelectableJTreeNodeFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.NullHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.AugmentedHierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.HierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.export.profiles.menu.AddExportProfileMenu;
import com.mathworks.toolbox.slproject.project.GUI.export.profiles.menu.RemoveExportProfileMenu;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileManager;
import com.mathworks.toolbox.slproject.project.archiving.profile.savable.EventBroadcastingExportSavableProfileManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class ExportProfileListWidget extends HierarchicalNodeTreeView<ProjectException> {

    /**
     * The component name is set on the tree so that it can be looked up by name.
     */
    private static final String NAME = "ProfileManagerList";

    private final ExportProfileRootHierarchicalNode fRootNode;
    private final EventBroadcastingExportSavableProfileManager.Listener fListener;
    private final ViewContext fViewContext;

    /**
     * The constructor is private: create is the only way in, and it also registers the update
     * listener and starts the first load. Without those steps a widget would neither fill nor
     * refresh.
     */
    private ExportProfileListWidget(ExportProfileRootHierarchicalNode rootNode,
                                    ExportProfileManager exportProfileManager,
                                    ViewContext viewContext) {
        super(
                new HierarchicalNodeConditionallySelectableJTreeNodeFactory(),
                rootNode,
                new MenuProvider(viewContext, exportProfileManager),
                new AugmentedHierarchicalNodeTransferableProvider(new HierarchicalNodeTransferableProvider[0]),
                (HierarchicalNodeDoubleClickActionProvider) new NullHierarchicalNodeDoubleClickActionProvider(),
                new ExportProfileIconProducer(),
                viewContext,
                ProjectExecutor.getInstance());

        fViewContext = viewContext;
        fRootNode = rootNode;
        // Do not display root node handles.
        fTree.setShowsRootHandles(false);
        fTree.setName(NAME);
        // The listener is only created here; create registers it with the manager once
        // construction is finished.
        fListener = new UpdateListener();
        // New items become selected, so a profile added through the add menu becomes the current
        // selection.
        setAlwaysSelectNewItems(true);
        expandRootTreeNodes();
        getComponent().setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * Rebuilds the root's children from the manager. It is called both by the update listener and
     * by the first load on the project executor.
     */
    public void updateList() throws ProjectException {
        fRootNode.updateList();
    }


    public static ExportProfileListWidget create(final EventBroadcastingExportSavableProfileManager exportSavableProfileManager, final ViewContext viewContext) {
        final ExportProfileRootHierarchicalNode rootNode = new ExportProfileRootHierarchicalNode(exportSavableProfileManager);
        final ExportProfileListWidget profileListWidget = new ExportProfileListWidget(rootNode, exportSavableProfileManager, viewContext);
        // The listener is registered before the background load starts, so a change broadcast
        // during that load also refreshes the list.
        exportSavableProfileManager.add(profileListWidget.fListener);
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // discard is called before the first read, so the initial list is built from
                    // the manager's state after discarding.
                    exportSavableProfileManager.discard();
                    rootNode.updateList();
                    // Selecting touches Swing components, so it is posted to the event thread and
                    // runs only after the list has been loaded.
                    SwingUtilities.invokeLater( new Runnable() {
                        @Override
                        public void run() {
                            profileListWidget.selectFirstNode();
                        }
                    });

                } catch (ProjectException e) {
                    // If discard or the load fails, the error goes to the view context and the
                    // first node is not selected.
                    viewContext.handle(e);
                }
            }
        });
        return profileListWidget;
    }

    /**
     * Supplies the add and remove items for the tree's context menu.
     */
    private static class MenuProvider extends BasicHierarchicalNodeMenuProvider<ProjectException> {
        private MenuProvider(ViewContext viewContext, ExportProfileManager exportProfileManager) {
            super(new HierarchicalNodeMenuItem[]{
                    new AddExportProfileMenu(viewContext, exportProfileManager),
                    new RemoveExportProfileMenu(exportProfileManager)
            });
        }
    }

    /**
     * This is an inner class because it calls the widget's updateList and reports failures through
     * the widget's view context.
     */
    private class UpdateListener implements EventBroadcastingExportSavableProfileManager.Listener {
        @Override
        public void profilesChanged() {
            try {
                // Each change notice rebuilds the whole list from the manager rather than applying
                // a single change.
                updateList();
            } catch (ProjectException projectException) {
                fViewContext.handle(projectException);
            }
        }
    }

    private static class ExportProfileIconProducer implements IconProducer {
        @Override
        public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> unaryIn) {
            // Returning null leaves every node without an icon.
            return null;
        }
    }
}
