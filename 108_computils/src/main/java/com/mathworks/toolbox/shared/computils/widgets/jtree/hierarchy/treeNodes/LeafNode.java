/*
 * Base for nodes without children: isLeaf always returns true, and the rest is left to subclasses.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes;

import com.mathworks.toolbox.shared.computils.util.Unique;

public abstract class LeafNode<T extends Unique, E extends Exception> implements HierarchicalNode<T,E>{

    public boolean isLeaf(){
        return true;
    }
}
