/*
 * Builds the tree view that lists the project path. The static create method is the only way in.
 * It makes a deferred exception handler and the root node, which registers itself for path-change
 * events, then the widget around them, and then points the handler at the widget's component so
 * errors reported later have a parent. The path entries are loaded by calling updateList through
 * ProjectExecutor, so create can return before the list is filled. The context menu offers add,
 * add-recursively and remove path actions, no drag data is provided, double-click does nothing,
 * and folder references are drawn with a closed folder icon.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.path;

import com.mathworks.common.icons.FolderIcon;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeConditionallySelectableJTreeNodeFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.NullHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.AugmentedHierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.HierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.references.path.menu.AddToProjectPath;
import com.mathworks.toolbox.slproject.project.GUI.references.path.menu.AddToProjectPathRecursively;
import com.mathworks.toolbox.slproject.project.GUI.references.path.menu.RemoveFromProjectPath;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import javax.swing.Icon;

/**
 * A widget for displaying the project path.
 */
public class ProjectPathListWidget
                            extends HierarchicalNodeTreeView<ProjectException> {
    
    /**
     * Used as the JTree's component name, so the tree can be found by this name.
     */
    public static final String NAME = "Path List";

    private ProjectPathListWidget(final ProjectPathRootHierarchicalNode rootNode,
                                    ProjectManager projectManager,
                                    ViewContext viewContext) {
        // The empty provider array means no node offers drag data, and the null double-click
        // provider means double-clicking a node triggers nothing.
        super(new HierarchicalNodeConditionallySelectableJTreeNodeFactory(),
              rootNode,
              new ReferenceNodeMenus(projectManager, viewContext),
              new AugmentedHierarchicalNodeTransferableProvider(
                                            new HierarchicalNodeTransferableProvider[] {
              }),
              new NullHierarchicalNodeDoubleClickActionProvider(),
              new ReferenceIconProducer(),
              viewContext,
              ProjectExecutor.getInstance());
        
        // The root handle is hidden and the top-level nodes are expanded at once, so the path
        // entries are visible without any click.
        fTree.setShowsRootHandles(false);
        fTree.setName(NAME);
        
        expandRootTreeNodes();
    }

    public static ProjectPathListWidget create(ProjectManager projectManager) {
        // Made without a component because the widget does not exist yet; setComponent below
        // supplies one once the widget is built.
        DeferredComponentExceptionHandler viewContext = new DeferredComponentExceptionHandler();
        final ProjectPathRootHierarchicalNode rootNode =
                           ProjectPathRootHierarchicalNode.newInstance(projectManager, viewContext);
        final ProjectPathListWidget listWidget =
                                             new ProjectPathListWidget(rootNode,
                                                                       projectManager,
                                                                       viewContext);
        viewContext.setComponent(listWidget.getComponent());
        
        // Loading the entries is queued rather than done inline, so create does not wait for the
        // path to be read.
        ProjectExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    rootNode.updateList();
                } catch (ProjectException e) {
                    // Load failures are reported against the widget's component directly, not
                    // through the deferred handler.
                    ProjectExceptionHandler.handle(e, listWidget.getComponent());
                }
            }

        });
        
        return listWidget;
    }
    
    /**
     * The menu items share the widget's view context, so errors from menu actions reach the same
     * handler as the tree's.
     */
    private static class ReferenceNodeMenus
                         extends BasicHierarchicalNodeMenuProvider<ProjectException> {

        ReferenceNodeMenus(ProjectManager projectManager, ViewContext views) {
            super(new HierarchicalNodeMenuItem[] {
                new AddToProjectPath(projectManager, views),
                new AddToProjectPathRecursively(projectManager, views),
                new RemoveFromProjectPath(projectManager, views),
            });
        }
    }

    private static class ReferenceIconProducer implements IconProducer {
        
        @Override
        public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> node) {
            Icon icon;
            // Nodes whose contents are not a FolderReference, null contents included, get no icon.
            if (!(node.getContents() instanceof FolderReference)) {
                icon = null;
            } else {
                icon = FolderIcon.CLOSED.getIcon();
            }
            return icon;
        }
    }
}
