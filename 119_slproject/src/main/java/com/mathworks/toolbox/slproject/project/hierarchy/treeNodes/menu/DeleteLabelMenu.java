/*
 * Context menu item that removes the labels held by the selected tree nodes. performAction finds
 * each label's category through the project's category manager by UUID and asks that category to
 * delete the label. canPerform disables the item if any selected label is read-only. As with the
 * entry point group item, the ID is the raw resource key and the name is the text looked up for
 * it.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Collection;

import javax.swing.Icon;

/**
 * Menu item that deletes {@link Label labels}.
 */
public class DeleteLabelMenu implements HierarchicalNodeMenuItem<Label, ProjectException> {

    //
    // Instance state
    //
    private final ProjectManager fProjectManager;


    //
    // Constructor
    //
    
    public DeleteLabelMenu(final ProjectManager projectManager) {
        fProjectManager = projectManager;
    }


    //
    // HierarchicalNodeMenuItem interface
    //
    
    /** {@inheritDoc} */
    public Class<Label> getValueType() {
        return Label.class;
    }
    
    /** {@inheritDoc} */
    public boolean needsSwing() {
        return false;
    }

    /** {@inheritDoc} */
    public String getName() {
        return SlProjectResources.getString("item.selector.remove");
    }


    /** {@inheritDoc} */
    public String getID() {
        return "item.selector.remove";
    }

    /** {@inheritDoc} */
    public void performAction(final Collection<HierarchicalNode<?, ProjectException>> fHierarchicalNodes) throws ProjectException {
        for(HierarchicalNode<?, ProjectException> node: fHierarchicalNodes) {
            final Label label = getLabel(node);
            // The category is looked up again by its UUID rather than taken straight from
            // label.getCategory(), so the deletion goes to the category instance that the category
            // manager holds; a failure part way through leaves earlier labels deleted.
            fProjectManager.getCategoryManager().getCategoryByUUID(label.getCategory().getUUID()).deleteLabel(label);
        }
    }

	private static Label getLabel(
			final HierarchicalNode<?, ProjectException> node) {
		// Throws ClassCastException when the node's contents are not a Label.
		return (Label) node.getContents();
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canPerform(final Collection<HierarchicalNode<?, ProjectException>> fHierarchicalNodes) {
        for(HierarchicalNode<?, ProjectException> node: fHierarchicalNodes) {
            if (getLabel(node).isReadOnly()) {
                return false;
            }
        }
        // An empty selection reaches here and enables the item; for labels A (writable) and B
        // (read-only), the loop returns false at B.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isApplicable(final Collection<HierarchicalNode<?, ProjectException>> nodes) {
        return true;
    }

    /**
     * Gets the icon of this item.
     * @return The icon of this item.
     */
    @Override
    public Icon getIcon() {
        return null;
    }

}
