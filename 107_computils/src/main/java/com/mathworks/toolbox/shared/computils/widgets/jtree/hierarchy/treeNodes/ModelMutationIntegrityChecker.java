/*
 * Hooks that receive the map from hierarchy nodes to tree nodes, together with the nodes inserted
 * or deleted. Both check methods have empty bodies, so calling them has no effect and never
 * throws.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes;

import com.mathworks.toolbox.shared.computils.widgets.jtree.HierarchicalNodeJTreeNode;

import java.util.Collection;
import java.util.Map;

public class ModelMutationIntegrityChecker<E extends Exception> {

    public void checkInsertion(Map<HierarchicalNode<?,E>, HierarchicalNodeJTreeNode<E>> nodeMap,
                               Collection<HierarchicalNode<?,E>> attachedByUser) {
    }

    public void checkDeletion(Map<HierarchicalNode<?,E>, HierarchicalNodeJTreeNode<E>> nodeMap,
                              Collection<HierarchicalNode<?,E>> deleted) {
    }
}
