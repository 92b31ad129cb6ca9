/*
 * Checks that receive the map from hierarchy nodes to JTree nodes along with the nodes being
 * inserted or removed; both bodies here are empty, so every call returns with no effect.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeJTreeNode;

import java.util.Collection;
import java.util.Map;

public class ModelMutationIntegrityChecker<E extends Exception> {

    public void checkInsertion(
            final Map<HierarchicalNode<?, E>, HierarchicalNodeJTreeNode<E>> modelMap,
            final Collection<HierarchicalNode<?, E>> nodesToAdd) {

    }

    public void checkDeletion(
            final Map<HierarchicalNode<?, E>, HierarchicalNodeJTreeNode<E>> modelMap,
            final Collection<HierarchicalNode<?, E>> nodesToRemove) {

    }
}
