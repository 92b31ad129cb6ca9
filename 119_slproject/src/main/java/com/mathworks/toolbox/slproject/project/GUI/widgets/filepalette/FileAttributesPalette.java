/*
 * Shows project categories, labels and entry point groups as a tree whose root is a
 * FilePaletteRootNode. It adds context menus for creating and deleting them and drag support for
 * labels and entry point groups, and it has no double-click action. The static create method
 * builds the shared exception handler, the root node and the view, and points the handler at the
 * view's component. It then asks the project executor to load the root node's lists in the
 * background. Errors from that load, and from the menus and view that were given the handler, are
 * reported through it against this palette's component.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette;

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
import com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette.icons.FileAttributePaletteIconProvider;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.drag.EntryPointGroupLabelTransferProvider;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.drag.LabelTransferableProvider;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.CreateCategoryMenu;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.CreateEntryPointGroupMenu;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.CreateLabelMenu;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.DeleteCategoryMenu;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.DeleteEntryPointGroupMenu;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.DeleteLabelMenu;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

@SuppressWarnings("serial")
public class FileAttributesPalette extends HierarchicalNodeTreeView<ProjectException> {
       
    /**
     * Also set as the component name in the constructor.
     */
    public static final String NAME = "File Attributes Palette";

    /**
     * Create a properly initialized FileAttributesPalette.
     */
    public static FileAttributesPalette create(final ProjectManager manager) {
        final DeferredComponentExceptionHandler exceptionHandler = new DeferredComponentExceptionHandler();
        final FilePaletteRootNode rootNode = new FilePaletteRootNode(manager, exceptionHandler);
        final FileAttributesPalette palette = new FileAttributesPalette(manager, rootNode,
                exceptionHandler);
        // The component is set before the background load is queued, so a failure in updateList
        // has a component to report against.
        exceptionHandler.setComponent(palette.getComponent());
        // updateList runs on the project executor rather than on the caller's thread, so create
        // returns without waiting for the lists to load.
        ProjectExecutor.getInstance().execute(new Runnable() {
            public void run() {
                try {
                    rootNode.updateList();
                } catch (ProjectException e) {
                    // Runnable.run cannot throw a checked exception, so ProjectException is passed
                    // to the handler instead.
                    exceptionHandler.handle(e);
                }
            }
        });
        return palette;
    }

    /**
     * Private, so instances are made only through create, which also starts the first load.
     */
    private FileAttributesPalette(final ProjectManager manager, FilePaletteRootNode rootNode,
            final DeferredComponentExceptionHandler exceptionHandler) {
        super(new HierarchicalNodeConditionallySelectableJTreeNodeFactory(), rootNode,
                new FileAttributePaletteMenuProvider(manager, exceptionHandler),
                new FileAttributePaletteTransferableProvide(),
                (HierarchicalNodeDoubleClickActionProvider) new NullHierarchicalNodeDoubleClickActionProvider(),
                new FileAttributePaletteIconProvider(),
                exceptionHandler,
                ProjectExecutor.getInstance());
        exceptionHandler.setComponent(this.getComponent());
        this.setName(NAME);
        this.expandRootTreeNodes();
    }
    
    /**
     * Supplies the context menu entries in this order; the create menus get the exception handler,
     * while the delete menus get only the project manager.
     */
    private static class FileAttributePaletteMenuProvider extends BasicHierarchicalNodeMenuProvider<ProjectException> {
        FileAttributePaletteMenuProvider(ProjectManager projectManager, final DeferredComponentExceptionHandler exceptionHandler) {
            super(new HierarchicalNodeMenuItem[] {
                    new CreateCategoryMenu(projectManager, exceptionHandler),
                    new CreateLabelMenu(projectManager, exceptionHandler),
                    new DeleteCategoryMenu(projectManager),
                    new DeleteLabelMenu(projectManager),
                    new CreateEntryPointGroupMenu(projectManager, exceptionHandler),
                    new DeleteEntryPointGroupMenu(projectManager) });
        }
        
    }

    /**
     * Combines a label transfer provider and an entry point group transfer provider into the
     * single provider the view uses for drag operations.
     */
    private static class FileAttributePaletteTransferableProvide extends
            AugmentedHierarchicalNodeTransferableProvider<ProjectException> {
        FileAttributePaletteTransferableProvide() {
            super(new HierarchicalNodeTransferableProvider[] {
                    new LabelTransferableProvider(),
                    new EntryPointGroupLabelTransferProvider() });
        }
    }
}
