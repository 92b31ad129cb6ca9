/*
 * Describes a tree node with contents and their type, a display name, an editable name with
 * rename, leaf status, children and change listeners; failures surface as the declared exception
 * type E.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.util.Disposable;

import java.util.List;

public interface HierarchicalNode<T extends Unique, E extends Exception> extends Disposable {
    List<HierarchicalNode<?,E>> getChildren() throws E;

    T getContents();

    boolean isLeaf();

    String getName();

    String getEditableName() throws E;

    Class<T> getType();

    void rename(String name) throws E;

    boolean canEdit();

    boolean hideEdit();

    void addListener(HierarchyChangeListener listener);
}
