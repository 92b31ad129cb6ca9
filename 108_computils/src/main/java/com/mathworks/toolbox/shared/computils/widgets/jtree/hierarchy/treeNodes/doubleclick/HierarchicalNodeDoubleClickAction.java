/*
 * Declares a double-click action for nodes whose contents have the value type it reports, with a
 * needsSwing flag and checks on a node selection.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.doubleclick;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.util.Collection;

public interface HierarchicalNodeDoubleClickAction<T extends Unique, E extends Exception> {

    Class<T> getValueType();

    boolean needsSwing();

    void performAction(Collection<HierarchicalNode<?,E>> nodes) throws E;

    boolean canPerform(Collection<HierarchicalNode<?,E>> nodes);

    boolean isApplicable(Collection<HierarchicalNode<?,E>> nodes);
}
