/*
 * Supplies the children of a hierarchical node to a tree traversal, giving an empty set for leaves
 * instead of asking the node.
 */
package com.mathworks.toolbox.cmlinkutils.web.hierarchy;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.collections.TreeTraversal;

import java.util.Collection;
import java.util.Collections;

public class HierarchicalNodeChildLocator <E extends Exception>
        implements TreeTraversal.ChildLocator<HierarchicalNode<?, E>, E> {
    @Override
    public Collection<HierarchicalNode<?, E>> getChildren(HierarchicalNode<?, E> root) throws E {
        // Leaves are checked first, so getChildren is only called on non-leaf nodes.
        return root.isLeaf() ? Collections.<HierarchicalNode<?, E>>emptySet() : root.getChildren();
    }
}
