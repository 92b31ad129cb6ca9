/*
 * Callback a node fires when its own contents or its set of children change.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes;

public interface HierarchyChangeListener {
    void contentsChanged();
    void childrenChanged();
}
