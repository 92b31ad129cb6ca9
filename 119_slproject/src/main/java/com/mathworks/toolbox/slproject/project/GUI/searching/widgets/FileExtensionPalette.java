/*
 * Builds a tree view of file-extension nodes, with or without checkboxes, and fills its root node
 * off the UI thread. The constructor is private, so the two static factories are the only way in,
 * and each one schedules the first fill before returning. create uses a root node that produces
 * its own extension list. createWithFileExtensionFactory uses a root fed by a broadcasting factory
 * and schedules a new fill whenever that factory reports changed contents. Every fill runs through
 * the palette's own UpdateExecutor, and a ProjectException from it goes to a deferred exception
 * handler bound to the palette's component.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.widgets;

import com.mathworks.toolbox.cmlinkutils.util.BroadcastingFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeConditionallySelectableJTreeNodeFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.NullHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.NullHierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.FileExtensionFromFactoryRootHierarchicalNode;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.FileExtensionRootHierarchicalNode;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.UniqueFileExtensionFilter;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette.icons.FileAttributePaletteIconProvider;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.util.Collection;

public class FileExtensionPalette extends HierarchicalNodeTreeView<ProjectException> {
    /**
     * Built per palette over the shared ProjectExecutor; the first fill and every fill triggered
     * by the factory listener are submitted through this same instance.
     */
    private final UpdateExecutor fUpdateExecutor = new UpdateExecutor(ProjectExecutor.getInstance());

    public static final String NAME = "File Extension Palette";

    /**
     * Reached only through the factories, which supply the root node and then schedule its first
     * update.
     */
    private FileExtensionPalette(FileExtensionRootHierarchicalNode rootNode,
                                 boolean handleCheckBoxes,
                                 DeferredComponentExceptionHandler exceptionHandler) {
        super(
            new HierarchicalNodeConditionallySelectableJTreeNodeFactory(handleCheckBoxes),
            rootNode,
            new BasicHierarchicalNodeMenuProvider(),
            new NullHierarchicalNodeTransferableProvider(),
            new NullHierarchicalNodeDoubleClickActionProvider(),
            new FileAttributePaletteIconProvider(),
            exceptionHandler,
            ProjectExecutor.getInstance()
        );

        // The handler reports errors against a component, so it is bound as soon as the superclass
        // has built the view's component.
        exceptionHandler.setComponent(getComponent());

        this.setName(NAME);
        // The tree shows no expand handle on the root level.
        fTree.setShowsRootHandles(false);
    }

    /**
     * The first fill is only scheduled here, so the returned palette can still be empty until the
     * executor runs it.
     */
    public static FileExtensionPalette create(boolean handleCheckBoxes) {
        final DeferredComponentExceptionHandler exceptionHandler = new DeferredComponentExceptionHandler();
        final FileExtensionRootHierarchicalNode rootNode = new FileExtensionRootHierarchicalNode();
        final FileExtensionPalette fileExtensionPalette = new FileExtensionPalette(rootNode, handleCheckBoxes, exceptionHandler);
        exceptionHandler.setComponent(fileExtensionPalette.getComponent());
        updateTree(rootNode, exceptionHandler, fileExtensionPalette.fUpdateExecutor);

        return fileExtensionPalette;
    }

    /**
     * Returns the base view type, so callers get only the HierarchicalNodeTreeView API.
     */
    public static HierarchicalNodeTreeView<ProjectException> createWithFileExtensionFactory(boolean handleCheckBoxes,
                                                                                            BroadcastingFactory<Collection<UniqueFileExtensionFilter>> fileExtensionFactory) {
        final DeferredComponentExceptionHandler exceptionHandler = new DeferredComponentExceptionHandler();
        final FileExtensionFromFactoryRootHierarchicalNode rootNode = new FileExtensionFromFactoryRootHierarchicalNode(fileExtensionFactory);
        final FileExtensionPalette fileExtensionPalette = new FileExtensionPalette(rootNode, handleCheckBoxes, exceptionHandler);
        exceptionHandler.setComponent(fileExtensionPalette.getComponent());
        // Each contentsUpdated call schedules another updateList on the same root, so the tree
        // follows the factory's current collection.
        fileExtensionFactory.addListener(new BroadcastingFactory.Listener() {
            @Override
            public void contentsUpdated() {
                updateTree(rootNode, exceptionHandler, fileExtensionPalette.fUpdateExecutor);
            }
        });
        updateTree(rootNode, exceptionHandler, fileExtensionPalette.fUpdateExecutor);

        return fileExtensionPalette;
    }

    /**
     * Wraps updateList in a task for the given executor and returns at once. Failures never reach
     * the caller; they go to the handler when the task runs.
     */
    private static void updateTree(final CachingHierarchicalNode<UniqueFileExtensionFilter, UniqueFileExtensionFilter, ProjectException> rootNode,
                                   final ExceptionHandler exceptionHandler,
                                   UpdateExecutor updateExecutor) {
        updateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    rootNode.updateList();
                } catch (ProjectException e) {
                    // A failed update is reported through the handler instead of being thrown on
                    // the executor thread.
                    exceptionHandler.handle(e);
                }
            }
        });
    }
}
