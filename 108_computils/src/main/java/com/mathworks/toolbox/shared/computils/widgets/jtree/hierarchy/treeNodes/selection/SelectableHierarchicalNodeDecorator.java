package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.selection;

import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of this tree library, with a check state of its own, over a node of the source-control
 * tree library (cmlinkutils), such as the project's file leaf nodes that a folder node holds: every
 * other member is the wrapped node's.
 */
public class SelectableHierarchicalNodeDecorator<T extends Unique, E extends Exception> implements HierarchicalNode<T, E>, Selectable {

    private final com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode<T, E> fNode;

    private volatile SelectionState fSelectionState;

    public SelectableHierarchicalNodeDecorator(final com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode<T, E> node,
                                               final SelectionState selectionState) {
        fNode = node;
        fSelectionState = selectionState;
    }

    @Override
    public SelectionState getSelectionState() {
        return fSelectionState;
    }

    @Override
    public void setSelectionState(final SelectionState selectionState) {
        fSelectionState = selectionState;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<HierarchicalNode<?, E>> getChildren() throws E {
        final List<HierarchicalNode<?, E>> children = new ArrayList<>();
        for (final com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode<?, E> child : fNode.getChildren()) {
            children.add(new SelectableHierarchicalNodeDecorator(child, fSelectionState));
        }
        return children;
    }

    @Override
    public T getContents() {
        return fNode.getContents();
    }

    @Override
    public boolean isLeaf() {
        return fNode.isLeaf();
    }

    @Override
    public String getName() {
        return fNode.getName();
    }

    @Override
    public String getEditableName() throws E {
        return fNode.getEditableName();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Class<T> getType() {
        return (Class<T>) fNode.getType();
    }

    @Override
    public void rename(final String name) throws E {
        fNode.rename(name);
    }

    @Override
    public boolean canEdit() {
        return fNode.canEdit();
    }

    @Override
    public boolean hideEdit() {
        return fNode.hideEdit();
    }

    @Override
    public void addListener(final HierarchyChangeListener listener) {
        fNode.addListener(new com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener() {
            @Override
            public void contentsChanged() {
                listener.contentsChanged();
            }

            @Override
            public void childrenChanged() {
                listener.childrenChanged();
            }
        });
    }

    @Override
    public void dispose() {
        fNode.dispose();
    }
}
