/*
 * Builds a tree view that shows the FileManager's files under a
 * ProjectReferenceRootHierarchicalNode and refreshes itself whenever the file list changes. The
 * two public factories differ only in context menus. The dirty-files tree offers discarding a
 * project's or a file's changes and showing a model; the shadowed-files tree offers showing a
 * model and closing a file. buildTreeView wires the shared pieces, registers a file-list listener
 * whose removal is stored for dispose, and starts a first refresh. Each refresh reloads the root's
 * cached lists through fUpdateExecutor, then expands the whole tree on the event dispatch thread.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeConditionallySelectableJTreeNodeFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.BasicHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.HierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.NullHierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuProvider;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.icons.FileManagerIconProducer;
import com.mathworks.toolbox.slproject.project.filemanagement.FileManager;
import com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener.FileListUpdatedListener;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.ProjectReferenceRootHierarchicalNode;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.doubleclick.FileManagerDoubleClickAction;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.CloseFileMenu;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.DiscardChangesInProjectMenu;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.DiscardFileChangesMenu;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.ShowModelMenu;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.util.Disposable;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

public class FileManagerHierarchicalTreeView extends HierarchicalNodeTreeView<ProjectException> {
    private static final String NAME = "fileManagementHierarchicalTreeView";

    /**
     * Built on the shared ProjectExecutor; every tree refresh goes through it via updateTreeLater.
     */
    private final UpdateExecutor fUpdateExecutor;
    /**
     * Cleanup hooks run by dispose; buildTreeView adds the one that unregisters the file-list
     * listener. CopyOnWriteArrayList lets dispose iterate without a
     * ConcurrentModificationException even if a hook is added meanwhile.
     */
    private final Collection<Disposable> fDisposables;

    private FileManagerHierarchicalTreeView(HierarchicalNode<?, ProjectException> rootNode,
                                            HierarchicalNodeMenuProvider<ProjectException> menuProvider,
                                            HierarchicalNodeTransferableProvider<ProjectException> transferableProvider,
                                            HierarchicalNodeDoubleClickActionProvider<ProjectException> doubleClickActionProvider,
                                            IconProducer iconProducer,
                                            ExceptionHandler exceptionHandler) {
        // The shared ProjectExecutor is also handed to the base view here.
        super(new HierarchicalNodeConditionallySelectableJTreeNodeFactory(), rootNode, menuProvider, transferableProvider, doubleClickActionProvider, iconProducer, exceptionHandler, ProjectExecutor.getInstance());
        fUpdateExecutor = new UpdateExecutor(ProjectExecutor.getInstance());
        fDisposables = new CopyOnWriteArrayList<Disposable>();

        setName(NAME);
    }

    @Override
    public void dispose() {
        // The base view's dispose runs first, and the cleanup hooks, including listener removal,
        // run only after it returns.
        super.dispose();

        for (Disposable disposable : fDisposables) {
            disposable.dispose();
        }
    }

    private static FileManagerHierarchicalTreeView buildTreeView(final FileManager fileManager,
                                                                 HierarchicalNodeMenuProvider<ProjectException> menuProvider) {
        // The root node and the view both need this handler before the view exists, so its
        // component is attached afterwards at the setComponent call.
        final DeferredComponentExceptionHandler exceptionHandler = new DeferredComponentExceptionHandler();

        final ProjectReferenceRootHierarchicalNode rootNode = new ProjectReferenceRootHierarchicalNode(fileManager, exceptionHandler);

        BasicHierarchicalNodeDoubleClickActionProvider<ProjectException> doubleClickProvider =
                new BasicHierarchicalNodeDoubleClickActionProvider<ProjectException>(new FileManagerDoubleClickAction(fileManager));

        final FileManagerHierarchicalTreeView fileManagerHierarchicalTreeView = new FileManagerHierarchicalTreeView(
                rootNode,
                menuProvider,
                new NullHierarchicalNodeTransferableProvider<ProjectException>(),
                doubleClickProvider,
                new FileManagerIconProducer(),
                exceptionHandler
        );

        // Completes the circular setup: errors handled from here on are reported against this
        // view's component.
        exceptionHandler.setComponent(fileManagerHierarchicalTreeView.getComponent());

        final FileListUpdatedListener fileListUpdatedListener = new FileListUpdatedListener() {
            @Override
            public void fileListUpdated() {
                // Each file-list change schedules a full refresh from the root rather than a
                // partial update.
                fileManagerHierarchicalTreeView.updateTreeLater(rootNode, exceptionHandler);
            }
        };

        fileManager.addListener(fileListUpdatedListener);

        // Keeps the listener reachable so dispose can unregister it; without this, the FileManager
        // would keep notifying a disposed view.
        fileManagerHierarchicalTreeView.fDisposables.add(
                new Disposable() {
                    @Override
                    public void dispose() {
                        fileManager.removeListener(fileListUpdatedListener);
                    }
                }
        );

        // Initial load, so the tree is filled without waiting for the first file-list event.
        fileManagerHierarchicalTreeView.updateTreeLater(rootNode, exceptionHandler);

        return fileManagerHierarchicalTreeView;
    }

    private void updateTreeLater(final ProjectReferenceRootHierarchicalNode rootNode, final ExceptionHandler exceptionHandler) {
        fUpdateExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        updateTree(rootNode, exceptionHandler);
                    }
                }
        );
    }

    private void updateTree(ProjectReferenceRootHierarchicalNode rootNode,
                            ExceptionHandler exceptionHandler) {
        try {
            // The first pass refreshes the children the root already holds. rootNode.updateList
            // may change which children getChildren returns, so the second pass refreshes the
            // current set, including new ones. For example, with children A and B before and A and
            // C after, A and B are refreshed first, then A and C.
            updateChildren(rootNode);
            rootNode.updateList();
            updateChildren(rootNode);
            // Expansion touches Swing state, so it is queued to the event dispatch thread, and it
            // is queued only after all lists above have been reloaded.
            SwingUtilities.invokeLater(
                    new Runnable() {
                        @Override
                        public void run() {
                            expandAll();
                        }
                    }
            );
        } catch (ProjectException e) {
            // A failure in any pass skips the expansion and goes to the deferred handler tied to
            // this view's component.
            exceptionHandler.handle(e);
        }

    }

    @SuppressWarnings("unchecked")
    private void updateChildren(ProjectReferenceRootHierarchicalNode rootNode) throws ProjectException {
        // The double cast goes through a raw List to view the children as HierarchicalNode. Only
        // direct children of the root are visited, and children that are not
        // CachingHierarchicalNode are skipped.
        for (HierarchicalNode child : (List<HierarchicalNode>) (List) rootNode.getChildren()) {
            if (child instanceof CachingHierarchicalNode) {
                ((CachingHierarchicalNode<?, ?, ProjectException>) child).updateList();
            }
        }
    }

    /**
     * Each call builds a new view with its own file-list listener, which that view's dispose
     * removes.
     */
    public static FileManagerHierarchicalTreeView createDirtyFilesTreeView(FileManager fileManager) {
        return buildTreeView(fileManager,
                new BasicHierarchicalNodeMenuProvider<ProjectException>(
                        new DiscardChangesInProjectMenu(fileManager),
                        new ShowModelMenu(fileManager),
                        new DiscardFileChangesMenu(fileManager)
                )
        );
    }

    public static FileManagerHierarchicalTreeView createShadowedFilesTreeView(FileManager fileManager) {
        return buildTreeView(fileManager,
                new BasicHierarchicalNodeMenuProvider<ProjectException>(
                        new ShowModelMenu(fileManager),
                        new CloseFileMenu(fileManager)
                )
        );
    }
}
