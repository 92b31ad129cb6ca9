/*
 * Builds a tree view of startup or shutdown entry-point commands, with a context menu for adding,
 * removing and reordering files, a double-click handler, no icons and no drag support. The two
 * package-level factories pick the root node class and the EntryPointType, then hand off to
 * newInstance. newInstance constructs the view, fills the root node's list once on the
 * ProjectExecutor thread, and refreshes that same root node each time the shared
 * EntryPointCommandSpecification reports a change. Failures from refreshing are passed to the
 * ViewContext rather than thrown.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization;

import com.mathworks.toolbox.cmlinkutils.widgets.apply.Applyable;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeConditionallySelectableJTreeNodeFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.BasicHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.NullHierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.menu.AddFileInitializationAction;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.menu.MoveDownFileInitializationAction;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.menu.MoveUpFileInitializationAction;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.menu.RemoveFileInitializationAction;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.nodes.EntryPointCommandSpecificationContainer;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.nodes.ShutdownCommandRootNode;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.nodes.StartupCommandRootNode;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.nodes.TypedEntryPointCommandRootNode;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.specification.EntryPointCommandSpecification;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import javax.swing.BorderFactory;
import javax.swing.Icon;

/**
 * Tree view listing the startup or shutdown entry points of a project.
 */
public class TypedEntryPointListWidget extends HierarchicalNodeTreeView<ProjectException> {

    /**
     * The entry-point kind this list shows, fixed at construction and exposed through getType.
     */
    private final EntryPointType fType;

    /**
     * Private, so every instance is made by newInstance, which also attaches the initial fill and
     * the change listener.
     */
    private TypedEntryPointListWidget(
        HierarchicalNode<EntryPointCommandSpecificationContainer, ProjectException> root,
        EntryPointType type,
        ProjectManager projectManager,
        EntryPointCommandSpecification fileSpecification,
        ViewContext viewContext) {
        // All four menu actions receive the same specification; Add and both move actions also
        // receive the type, so they work on the list this view displays.
        super(new HierarchicalNodeConditionallySelectableJTreeNodeFactory(),
            root,
            new BasicHierarchicalNodeMenuProvider(
                new AddFileInitializationAction(projectManager, viewContext, fileSpecification, type),
                new RemoveFileInitializationAction(fileSpecification),
                new MoveUpFileInitializationAction(fileSpecification, type),
                new MoveDownFileInitializationAction(fileSpecification, type)
            ),
            new NullHierarchicalNodeTransferableProvider(),
            new BasicHierarchicalNodeDoubleClickActionProvider(
                new StartupFileDoubleClickHandler(viewContext)),
            new NullIconProducer(), viewContext, ProjectExecutor.getInstance());

        // Hides the expand handles beside top-level nodes and gives the tree the fixed component
        // name "TypedEntryPointListWidget".
        fTree.setShowsRootHandles(false);
        fTree.setName(getClass().getSimpleName());
        fType = type;

        // Runs at construction, before the background fill has necessarily finished.
        expandRootTreeNodes();

        // Clears the border of the outer component.
        getComponent().setBorder(BorderFactory.createEmptyBorder());
    }

    EntryPointType getType() {
        return fType;
    }

    /**
     * Wraps the specification in a StartupCommandRootNode based at the project root folder and
     * marks the list STARTUP; newShutdownList does the same with the shutdown node and type.
     */
    static TypedEntryPointListWidget newStartupList(
        EntryPointCommandSpecification construct,
        ProjectManager projectManager,
        ViewContext context) {
        StartupCommandRootNode rootNode = new StartupCommandRootNode(
            construct, projectManager.getProjectRoot());
        EntryPointCommandSpecification specification = construct;
        EntryPointType entryPointType = EntryPointType.STARTUP;
        return newInstance(
            rootNode,
            specification, entryPointType,
            projectManager,
            context);
    }

    static TypedEntryPointListWidget newShutdownList(
        EntryPointCommandSpecification construct,
        ProjectManager projectManager,
        ViewContext context) {
        ShutdownCommandRootNode rootNode = new ShutdownCommandRootNode(
            construct, projectManager.getProjectRoot());
        EntryPointCommandSpecification specification = construct;
        EntryPointType entryPointType = EntryPointType.SHUTDOWN;
        return newInstance(rootNode, specification, entryPointType,
            projectManager,
            context);
    }

    /**
     * The first fill is queued on the executor rather than run here, so the returned widget can
     * briefly show a list that is not yet filled.
     */
    public static TypedEntryPointListWidget newInstance(
        final TypedEntryPointCommandRootNode rootNode,
        final EntryPointCommandSpecification construct,
        final EntryPointType entryPointType,
        final ProjectManager projectManager,
        final ViewContext context) {
        final TypedEntryPointListWidget widget = new TypedEntryPointListWidget(rootNode, entryPointType, projectManager, construct, context);
        // first instance will be initialized on the background worker thread.
        ProjectExecutor.getInstance()
            .execute(new Runnable() {
                @Override
                public void run() {
                    update(rootNode, context);
                }
            });

        // Each later change the specification reports rebuilds the list, so the tree follows edits
        // made anywhere through that specification.
        construct.add(new Applyable.Listener() {
            @Override
            public void changed() {
                update(rootNode, context);
            }
        });

        return widget;
    }

    /**
     * Rebuilds the root node's children. A ProjectException is handed to the view context, so it
     * escapes neither the executor task nor the listener.
     */
    private static void update(TypedEntryPointCommandRootNode rootNode, ViewContext context) {
        try {
            rootNode.updateList();
        } catch (ProjectException e) {
            context.handle(e);
        }
    }

    /**
     * Returns null for every node, so nodes are drawn without an icon.
     */
    private static class NullIconProducer implements IconProducer {
        @Override
        public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> node) {
            return null;
        }
    }
}
