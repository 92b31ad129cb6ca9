/*
 * Callbacks for changes to a node's contents or to its children.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes;

public interface HierarchyChangeListener {
    void contentsChanged();

    void childrenChanged();
}
