/*
 * Deletes the categories held by the selected nodes. canPerform rejects the selection if any of
 * those categories is read-only. performAction then asks the project's category manager to delete
 * each category in turn, directly on the calling thread. Because needsSwing returns false, it does
 * not need the Swing thread.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Collection;

import javax.swing.Icon;

/**
 * {@link HierarchicalNodeMenuItem} for deleting categories.
 */
public class DeleteCategoryMenu extends CategoryInstanceMenuItem {

    private final ProjectManager fProjectManager;

    public DeleteCategoryMenu(ProjectManager manager) {
        fProjectManager = manager;
    }

    @Override
    public String getName() {
        return SlProjectResources.getString("item.selector.remove");
    }

    @Override
    public String getID() {
        return "item.selector.remove";
    }

    @Override
    public void performAction(Collection<HierarchicalNode<?, ProjectException>> nodes)
        throws ProjectException {
        for (HierarchicalNode<?, ProjectException> node : nodes) {
            // Deletions run one by one. A ProjectException ends the loop and propagates, so
            // earlier categories are already deleted while later ones remain.
            fProjectManager.getCategoryManager().deleteCategory(getCategory(node));
        }
    }

    @Override
    public boolean needsSwing() {
        return false;
    }

    @Override
    public boolean canPerform(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        for (HierarchicalNode<?, ProjectException> node : nodes) {
            // One read-only category blocks the whole selection, while an empty selection passes.
            if (getCategory(node).isReadOnly()) {
                return false;
            }
        }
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
