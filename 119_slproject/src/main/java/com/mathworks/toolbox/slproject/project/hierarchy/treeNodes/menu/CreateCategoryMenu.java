/*
 * Menu item that lets the user add a category through a dialog. performAction shows a
 * NewCategoryDialog parented to the view's component, reads the definition set it returns and
 * disposes the dialog. If a definition was given, it hands creation to the ProjectExecutor, where
 * the category manager performs it. Errors from creation are passed to the view context rather
 * than thrown to the caller. The selected nodes are not read, and the item is always applicable
 * and performable.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.NewCategoryDialog;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.IdentifiableCategoryManager;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDefinitionSet;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Collection;

import javax.swing.Icon;

/**
 * {@link HierarchicalNodeMenuItem} for creating categories
 */
public class CreateCategoryMenu implements
    HierarchicalNodeMenuItem<IdentifiableCategoryManager, ProjectException> {

    private final ProjectManager fProjectManager;
    /**
     * Supplies the dialog's parent component and receives exceptions raised by the creation task.
     */
    private ViewContext fViewContext;

    public CreateCategoryMenu(ProjectManager manager, ViewContext viewContext) {
        fProjectManager = manager;
        fViewContext = viewContext;
    }

    @Override
    public Class<IdentifiableCategoryManager> getValueType() {
        return IdentifiableCategoryManager.class;
    }

    @Override
    public String getName() {
        return SlProjectResources.getString("labelBrowser.category.add");
    }

    @Override
    public String getID() {
        return "item.selector.add";
    }

    @Override
    public void performAction(Collection<HierarchicalNode<?, ProjectException>> nodes)
        throws ProjectException {
        NewCategoryDialog dialog = new NewCategoryDialog(fViewContext.getComponent());
        final CategoryDefinitionSet categoryDefinitionSet = dialog.get();
        dialog.dispose();
        // A null result means no category was defined, and the method returns without scheduling
        // anything.
        if (categoryDefinitionSet == null) {
            return;
        }
        // Creation runs as a task on the shared ProjectExecutor, so a ProjectException cannot
        // reach performAction's caller and is passed to fViewContext.handle instead.
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fProjectManager.getCategoryManager().createCategory(categoryDefinitionSet);
                } catch (ProjectException e) {
                    fViewContext.handle(e);
                }
            }
        });
    }

    @Override
    public boolean needsSwing() {
        // True because performAction opens a dialog.
        return true;
    }

    @Override
    public boolean canPerform(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        return true;
    }

    @Override
    public boolean isApplicable(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        return true;
    }

    @Override
    public Icon getIcon() {
        return null;
    }

}
