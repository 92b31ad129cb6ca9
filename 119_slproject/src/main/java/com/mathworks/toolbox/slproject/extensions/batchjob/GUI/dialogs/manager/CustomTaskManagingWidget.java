/*
 * Shows a project's custom tasks as a tree whose root node is built from the entry point manager
 * and the project root. The tree's context menu offers add from a new file, add from an existing
 * file, and remove. Dragging and double-click actions are replaced by null providers, and icons by
 * a producer that returns none. newInstance is the only way to build one: it registers a project
 * listener that reloads the root node whenever entry points change, then fills the list once
 * before returning the widget.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.manager;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeConditionallySelectableJTreeNodeFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.NullHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.NullHierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.menu.AddCustomTaskFromExistingFile;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.menu.AddCustomTaskFromNewFile;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.menu.RemoveCustomTask;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.nodes.CustomTaskRootNode;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import javax.swing.Icon;

/**
 * Tree widget that lists the project's custom tasks.
 */
public class CustomTaskManagingWidget extends HierarchicalNodeTreeView<ProjectException> {
    /** The name of this component. */
    private static final String NAME = "CustomTaskManagingTreeView";
    
    /**
     * Private so that callers go through newInstance, which attaches the entry point listener and
     * loads the first list.
     */
    private CustomTaskManagingWidget(HierarchicalNode<?, ProjectException> rootNode,
                                     ProjectManager manager,
                                     ViewContext view) {
        // Each menu action gets the same manager and view, and tree work runs on the shared
        // project executor.
        super(new HierarchicalNodeConditionallySelectableJTreeNodeFactory(),
                rootNode,
                new BasicHierarchicalNodeMenuProvider(
                        new AddCustomTaskFromNewFile(manager, view),
                        new AddCustomTaskFromExistingFile(manager, view),
                        new RemoveCustomTask(manager, view)),
                new NullHierarchicalNodeTransferableProvider(),
                new NullHierarchicalNodeDoubleClickActionProvider(),
                new NullIconProducer(),
                view,
                ProjectExecutor.getInstance());
        
        // Hides the expand handle at the root level.
        fTree.setShowsRootHandles(false);
        setName(NAME);
    }

    /**
     * Create a tree view of the project's custom tasks, kept up to date with the project's
     * entry points.
     *
     * @param manager the Project manager
     * @param view the context to be used for handling exceptions
     *
     * @return the newly created widget
     * @throws ProjectException if the initial state of the tree cannot be computed
     */
    public static CustomTaskManagingWidget newInstance(ProjectManager manager,
                                                       final ViewContext view) throws ProjectException {
        final CustomTaskRootNode rootNode =
                new CustomTaskRootNode(manager.getEntryPointManager(), manager.getProjectRoot());
        final CustomTaskManagingWidget widget = new CustomTaskManagingWidget(rootNode, manager, view);
        
        // Any entry point change reloads the whole list. A ProjectException raised during the
        // reload is passed to the view, because the listener method cannot rethrow it.
        manager.addListener(new AbstractProjectEventsListener() {
            @Override public void entryPointsChanged() {
                try {
                    rootNode.updateList();
                } catch (ProjectException exception) {
                    view.handle(exception);
                }
            }
        });
        
        // The first load runs after the listener is attached. If it fails, the ProjectException
        // leaves newInstance and no widget is returned.
        rootNode.updateList();
        
        return widget;
    }
    
    /**
     * Icon producer that returns no icons.
     */ 
    private static class NullIconProducer implements IconProducer {
        /**
         * Returns null for every node, so all tree rows are drawn without an icon.
         */
        @Override public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> entry) {
            return null;
        }
    }
}
