/*
 * Context menu item that removes the entry point groups held by the selected tree nodes. The entry
 * point manager is fetched from the project manager once, in the constructor, and every later
 * performAction call deletes through that same manager. canPerform enables the item when at least
 * one selected group has a UUID, while performAction deletes every selected group in selection
 * order. The name and the ID share one resource key: the ID is the raw key and the name is the
 * text looked up for it.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Collection;

import javax.swing.Icon;

/**
 * Menu item that deletes {@link EntryPointGroup entry point groups}.
 */
public class DeleteEntryPointGroupMenu implements HierarchicalNodeMenuItem<EntryPointGroup, ProjectException> {

    //
    // Instance state
    //
    private final EntryPointManager fEntryPointManager;


    //
    // Constructor
    //
    
    public DeleteEntryPointGroupMenu(final ProjectManager projectManager) {
        // Read once here and reused for every deletion this item performs.
        fEntryPointManager = projectManager.getEntryPointManager();
    }


    //
    // HierarchicalNodeMenuItem interface
    //
    
    /** {@inheritDoc} */
    public Class<EntryPointGroup> getValueType() {
        return EntryPointGroup.class;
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
            final EntryPointGroup group = getGroup(node);
            // A ProjectException from any deletion stops the loop, so groups earlier in the
            // selection stay deleted and later ones are not touched.
            fEntryPointManager.deleteEntryPointGroup(group);
        }
    }

	private static EntryPointGroup getGroup(
			final HierarchicalNode<?, ProjectException> node) {
		// Throws ClassCastException when the node's contents are not an EntryPointGroup.
		return (EntryPointGroup) node.getContents();
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canPerform(final Collection<HierarchicalNode<?, ProjectException>> fHierarchicalNodes) {
        for(HierarchicalNode<?, ProjectException> node: fHierarchicalNodes) {
            final EntryPointGroup group = getGroup(node);
            // Deletion is possible as soon as one selected group has a UUID
            if (group.getUUID() != null) {
                return true;
            }
        }
        // Reached when no selected group has a UUID or the selection is empty, so an empty
        // selection disables the item.
        return false;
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
