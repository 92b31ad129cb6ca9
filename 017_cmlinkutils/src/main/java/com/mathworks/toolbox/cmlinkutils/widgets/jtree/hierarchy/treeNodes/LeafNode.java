/*
 * Base for nodes that never have children: isLeaf is fixed to true and everything else is left to
 * subclasses.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes;

import com.mathworks.toolbox.shared.computils.util.Unique;

public abstract class LeafNode<T extends Unique, E extends Exception> implements HierarchicalNode<T, E>{

    public boolean isLeaf() {
        return true;
    }

}
