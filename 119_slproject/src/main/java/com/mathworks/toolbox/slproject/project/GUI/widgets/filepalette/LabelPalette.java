/*
 * Shows a project's label categories and labels as a tree with menus to create and delete
 * categories and labels, drag support for labels and palette icons. Two factory paths build it:
 * create loads a project-backed root once on the project executor and can then expand it, while
 * createWithLabelFactory feeds the root from a broadcasting factory and reloads it on every
 * broadcast. Load failures go to a deferred exception handler that is pointed at the palette
 * component once that exists. dispose sets a flag that silences late load failures on the create
 * path and detaches the factory listener.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette;

import com.mathworks.toolbox.cmlinkutils.util.BroadcastingFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeConditionallySelectableJTreeNodeFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.NullHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.AugmentedHierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette.icons.FileAttributePaletteIconProvider;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.CategoryRootFromLabelFactoryHierarchicalNode;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.CategoryRootHierarchicalNode;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.drag.LabelTransferableProvider;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.CreateCategoryMenu;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.CreateLabelMenu;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.DeleteCategoryMenu;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.DeleteLabelMenu;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

public class LabelPalette extends HierarchicalNodeTreeView<ProjectException> {

    public static final String NAME = "Label Palette";

    /**
     * Runs the factory-driven reloads queued by updateTree on the shared project executor. The
     * create path does not use it.
     */
    private final UpdateExecutor fUpdateExecutor = new UpdateExecutor(ProjectExecutor.getInstance());

    /**
     * Written by dispose and read by the background loader in create, so an AtomicBoolean makes
     * the write visible across threads.
     */
    private AtomicBoolean fIsDisposed = new AtomicBoolean(false);

    /**
     * Label factory and its listener for palettes built from a label factory; the listener is
     * removed on dispose.
     */
    private BroadcastingFactory<Collection<Label>> fLabelFactory = null;
    private BroadcastingFactory.Listener fLabelFactoryListener = null;

    /**
     * The context menu offers create category, create label, delete category and delete label.
     * Only the two create menus are given the exception handler.
     */
    private static class LabelPaletteMenuProvider extends BasicHierarchicalNodeMenuProvider<ProjectException> {
        LabelPaletteMenuProvider(final ProjectManager projectManager, DeferredComponentExceptionHandler exceptionHandler) {
            super(
                    new CreateCategoryMenu(projectManager, exceptionHandler),
                    new CreateLabelMenu(projectManager, exceptionHandler),
                    new DeleteCategoryMenu(projectManager),
                    new DeleteLabelMenu(projectManager)
            );
        }
    }

    /**
     * Drag source for the tree. It delegates to LabelTransferableProvider to build transfer data
     * for label nodes.
     */
    private static class LabelNodeTransferableProvider extends AugmentedHierarchicalNodeTransferableProvider<ProjectException> {
        LabelNodeTransferableProvider() {
            super(
                    new LabelTransferableProvider()
            );
        }
    }

    /**
     * Private, so callers use the create methods, which also start loading the root.
     */
    private LabelPalette(ProjectManager projectManager,
                         CategoryRootHierarchicalNode projectLabelRootJTreeNode,
                         boolean singleLevelSelection, DeferredComponentExceptionHandler exceptionHandler) {
        // singleLevelSelection goes to the node factory, which decides which nodes can be
        // selected. The last argument is the executor the base view runs its work on.
        super(new HierarchicalNodeConditionallySelectableJTreeNodeFactory(singleLevelSelection),
                projectLabelRootJTreeNode,
                new LabelPaletteMenuProvider(projectManager, exceptionHandler),
                new LabelNodeTransferableProvider(),
                new NullHierarchicalNodeDoubleClickActionProvider(),
                new FileAttributePaletteIconProvider(),
                exceptionHandler,
                ProjectExecutor.getInstance());

        // The handler can only be bound here, because getComponent exists only after the super
        // constructor has built the view.
        exceptionHandler.setComponent(getComponent());
        setName(NAME);
    }

    /**
     * Defaults to multi-level selection and no automatic expansion.
     */
    public static LabelPalette create(ProjectManager projectManager) {
        return create(projectManager, false);
    }

    public static LabelPalette create(ProjectManager projectManager, boolean singleLevelSelection) {
        return create(projectManager, singleLevelSelection, false);
    }

    /**
     * Returns at once with the tree still unloaded. The root is filled later on the project
     * executor.
     */
    public static LabelPalette create(ProjectManager projectManager, boolean singleLevelSelection, final boolean
            expandTree) {
        final DeferredComponentExceptionHandler exceptionHandler = new DeferredComponentExceptionHandler();
        final CategoryRootHierarchicalNode rootJTreeNode = new CategoryRootHierarchicalNode(projectManager,
                exceptionHandler);

        final LabelPalette labelPalette = new LabelPalette(projectManager, rootJTreeNode,
                singleLevelSelection, new DeferredComponentExceptionHandler());

        // Binds the root node's own handler to the palette component, which exists only after
        // construction, so failures raised by the root can be shown against it.
        exceptionHandler.setComponent(labelPalette.getComponent());

        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the Swing thread and may throw ProjectException.
                    rootJTreeNode.updateList();
                    if (expandTree) {
                        // expandAll changes the Swing tree, so it is queued on the event dispatch
                        // thread. It runs only after updateList has filled the root, so there are
                        // children to expand.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                labelPalette.expandAll();
                            }
                        });
                    }
                } catch (ProjectException e) {
                    // A failure that arrives after the palette was disposed is dropped.
                    if (!labelPalette.fIsDisposed.get()) {
                        exceptionHandler.handle(e);
                    }
                }
            }
        });

        return labelPalette;
    }

    /*
     * Marks the palette as disposed so that later load failures are not reported.
     */
    @Override
    public void dispose() {
        // The flag is set before the listener is removed and the base view is disposed.
        fIsDisposed.set(true);
        // Only palettes built by createWithLabelFactory set the factory. For the create path both
        // fields stay null.
        if (fLabelFactory != null) {
            fLabelFactory.removeListener(fLabelFactoryListener);
        }
        super.dispose();
    }

    /**
     * Defaults to multi-level selection.
     */
    public static LabelPalette createWithLabelFactory(ProjectManager projectManager,
                                                      final BroadcastingFactory<Collection<Label>> labelFactory) {
        return createWithLabelFactory(projectManager, false, labelFactory);
    }

    /**
     * Unlike create, the tree is always expanded after each load, and it reloads whenever the
     * factory broadcasts a change.
     */
    public static LabelPalette createWithLabelFactory(ProjectManager projectManager, boolean singleLevelSelection,
                                                      final BroadcastingFactory<Collection<Label>> labelFactory) {
        final DeferredComponentExceptionHandler exceptionHandler = new DeferredComponentExceptionHandler();
        final CategoryRootFromLabelFactoryHierarchicalNode rootJTreeNode = new
                CategoryRootFromLabelFactoryHierarchicalNode(projectManager, labelFactory, exceptionHandler);

        final LabelPalette labelPalette = new LabelPalette(projectManager, rootJTreeNode,
                singleLevelSelection, new DeferredComponentExceptionHandler());

        exceptionHandler.setComponent(labelPalette.getComponent());

        // Each contentsUpdated broadcast schedules another full reload through this palette's own
        // update executor.
        final BroadcastingFactory.Listener listener = new BroadcastingFactory.Listener() {
            @Override
            public void contentsUpdated() {
                updateTree(rootJTreeNode, labelPalette, exceptionHandler, labelPalette.fUpdateExecutor);
            }
        };
        // The factory and listener are stored before registering, so dispose can always remove the
        // listener.
        labelPalette.fLabelFactory = labelFactory;
        labelPalette.fLabelFactoryListener = listener;
        labelFactory.addListener(listener);

        // Loads once right away instead of waiting for the first broadcast.
        updateTree(rootJTreeNode, labelPalette, exceptionHandler, labelPalette.fUpdateExecutor);
        return labelPalette;
    }

    /**
     * Reloads the root, then calls updateList on every category child that caches its own list, so
     * the labels under each category refresh too, and then expands the whole tree on the event
     * dispatch thread. For example, a root with two caching categories gets three updateList
     * calls. A ProjectException from any step skips the remaining updates and the expansion.
     */
    private static void updateTree(final CategoryRootFromLabelFactoryHierarchicalNode rootJTreeNode,
                                   final LabelPalette labelPalette, final ExceptionHandler exceptionHandler, final UpdateExecutor updateExecutor) {

        updateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    rootJTreeNode.updateList();
                    List<? extends HierarchicalNode> categories = rootJTreeNode.getChildren();
                    for (HierarchicalNode category : categories) {
                        // Only caching nodes have an updateList to call. Other children are left
                        // as they are.
                        if (category instanceof CachingHierarchicalNode) {
                            ((CachingHierarchicalNode<?, ?, ProjectException>) category).updateList();
                        }
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            labelPalette.expandAll();
                        }
                    });
                } catch (ProjectException e) {
                    exceptionHandler.handle(e);
                }
            }
        });
    }

}
