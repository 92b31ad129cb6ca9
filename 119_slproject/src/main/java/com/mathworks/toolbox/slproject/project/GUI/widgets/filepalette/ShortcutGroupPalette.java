/*
 * Shows the project's shortcut groups as a tree with a context menu to create and delete groups,
 * drag support for group labels and palette icons. create builds the root node and the palette
 * with one shared deferred exception handler, binds that handler to the palette component and then
 * fills the root on the project executor. The constructor hides the root handles and expands the
 * root nodes. Unlike LabelPalette, a load failure is always passed to the handler, and the tree is
 * not expanded again after loading.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeConditionallySelectableJTreeNodeFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.NullHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.AugmentedHierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette.icons.FileAttributePaletteIconProvider;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.EntryPointGroupRootHierarchicalNode;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.drag.EntryPointGroupLabelTransferProvider;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.CreateEntryPointGroupMenu;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.DeleteEntryPointGroupMenu;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

public class ShortcutGroupPalette extends HierarchicalNodeTreeView<ProjectException> {

    public static final String NAME = "Shortcut Group Palette";

    /**
     * The context menu offers only create group and delete group. Only the create menu is given
     * the exception handler.
     */
    private static class ShortcutPaletteMenuProvider extends BasicHierarchicalNodeMenuProvider<ProjectException> {
        ShortcutPaletteMenuProvider(final ProjectManager projectManager, DeferredComponentExceptionHandler exceptionHandler) {
            super(
                    new CreateEntryPointGroupMenu(projectManager, exceptionHandler),
                    new DeleteEntryPointGroupMenu(projectManager)
            );
        }
    }

    /**
     * Drag source for the tree. It delegates to EntryPointGroupLabelTransferProvider.
     */
    private static class ShortcutGroupTransferableProvider extends AugmentedHierarchicalNodeTransferableProvider<ProjectException> {
        ShortcutGroupTransferableProvider() {
            super(
                    new EntryPointGroupLabelTransferProvider()
            );
        }
    }

    /**
     * Private, so callers use create, which also starts loading the root.
     */
    private ShortcutGroupPalette(ProjectManager projectManager, EntryPointGroupRootHierarchicalNode
            entryPointGroupRootJTreeNode, DeferredComponentExceptionHandler exceptionHandler) {
        super(new HierarchicalNodeConditionallySelectableJTreeNodeFactory(),
                entryPointGroupRootJTreeNode,
                new ShortcutPaletteMenuProvider(projectManager, exceptionHandler),
                new ShortcutGroupTransferableProvider(),
                new NullHierarchicalNodeDoubleClickActionProvider(),
                new FileAttributePaletteIconProvider(),
                exceptionHandler,
                ProjectExecutor.getInstance());

        // fTree is the base view's tree. Turning off root handles removes the expand and collapse
        // handles from the top-level nodes.
        fTree.setShowsRootHandles(false);
        setName(NAME);
        // Runs during construction, before the background load started in create has filled the
        // root.
        expandRootTreeNodes();
    }

    public static ShortcutGroupPalette create(ProjectManager projectManager) {
        // In create, one handler serves the root node, the menus and the base view. Its component
        // is set only after construction.
        final DeferredComponentExceptionHandler exceptionHandler = new DeferredComponentExceptionHandler();
        final EntryPointGroupRootHierarchicalNode rootJTreeNode =
                EntryPointGroupRootHierarchicalNode.newInstance(projectManager, exceptionHandler);
        final ShortcutGroupPalette entryPointGroupPalette = new ShortcutGroupPalette(projectManager,
                rootJTreeNode, exceptionHandler);

        // The palette component exists only after construction, so the handler is bound here.
        exceptionHandler.setComponent(entryPointGroupPalette.getComponent());

        // Runs on the project executor so the caller is not blocked. The palette is returned
        // before loading finishes.
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    rootJTreeNode.updateList();
                } catch (ProjectException e) {
                    // Every failure is reported against the palette component, even if the palette
                    // has since been disposed.
                    exceptionHandler.handle(e);
                }
            }
        });

        return entryPointGroupPalette;
    }

}
