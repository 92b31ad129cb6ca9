/*
 * Common base for the startup and shutdown root nodes. FixedOrderListHierarchialNode gets the list
 * of commands from the subclass's generateValueList, and createNodeFor wraps each command in an
 * EntryPointCommandNode with its index and the project root. The container around the
 * specification is built once in the constructor, so getContents and the name based on its UUID
 * stay the same for the node's life. Editing and renaming are turned off.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.nodes;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.FixedOrderListHierarchialNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.IdentifyableEntryPointCommand;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.specification.EntryPointCommandSpecification;

import java.io.File;

public abstract class TypedEntryPointCommandRootNode extends FixedOrderListHierarchialNode<EntryPointCommandSpecificationContainer, IdentifyableEntryPointCommand, ProjectException> {

    private final File fRoot;
    /**
     * Protected, so subclasses can read the commands of their own type from it in
     * generateValueList.
     */
    protected final EntryPointCommandSpecification fEntryPointCommandSpecificication;
    private final EntryPointCommandSpecificationContainer fContents;

    public TypedEntryPointCommandRootNode(
            EntryPointCommandSpecification specification, File projectRoot) {
        fEntryPointCommandSpecificication = specification;
        fRoot = projectRoot;
        fContents = new EntryPointCommandSpecificationContainer(fEntryPointCommandSpecificication);
    }

    public EntryPointCommandSpecificationContainer getContents() {
        return fContents;
    }

    public boolean isLeaf() {
        return false;
    }

    public String getName() {
        // The name is the container's UUID rather than a readable label.
        return fContents.getUUID();
    }

    public String getEditableName() throws ProjectException {
        return null;
    }

    public Class<EntryPointCommandSpecificationContainer> getType() {
        return EntryPointCommandSpecificationContainer.class;
    }

    public void rename(String name) throws ProjectException {
    }

    public boolean canEdit() {
        return false;
    }

    public boolean hideEdit() {
        return true;
    }

    /**
     * Synchronized so two refreshes of the same root node cannot run over each other. It does not
     * lock out other nodes that share the specification.
     */
    public synchronized void updateList() throws ProjectException {
        super.updateList();
    }

    /**
     * The index comes from the base class's list order and becomes the leaf's Indexed position;
     * the project root lets the leaf show relative paths.
     */
    protected HierarchicalNode<IdentifyableEntryPointCommand, ProjectException> createNodeFor(
            IdentifyableEntryPointCommand toWrap, int index) {
        return new EntryPointCommandNode(toWrap, fRoot, index);
    }

}
