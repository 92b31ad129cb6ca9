/*
 * Contract for a disposable tree node: it exposes typed contents, a name, children whose content
 * types may differ, rename and edit controls, and change listeners, with E as the checked
 * exception its data access may throw.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.util.Disposable;

import java.util.List;

public interface HierarchicalNode<T extends Unique, E extends Exception>  extends Disposable {

    List<HierarchicalNode<?,E>> getChildren() throws E;

    T getContents();

    boolean isLeaf();

    String getName();

    String getEditableName() throws E;

    Class<? extends T> getType();

    void rename(final String name) throws E;

    boolean canEdit();

    boolean hideEdit();

    void addListener(final HierarchyChangeListener listener);
}
