/*
 * A mutable tree node that stores its own selection state. It starts as NOT_SELECTED unless
 * another state is given. A null state is refused both on construction and in setSelectionState,
 * so getSelectionState never returns null.
 */
package com.mathworks.mwswing.checkboxtree;

import javax.swing.tree.DefaultMutableTreeNode;

public class DefaultCheckBoxNode extends DefaultMutableTreeNode implements Selectable {

    private SelectionState fState;

    public DefaultCheckBoxNode() {
        this(null);
    }

    public DefaultCheckBoxNode(Object userObject) {
        this(userObject, SelectionState.NOT_SELECTED);
    }

    /**
     * true maps to SELECTED and false to NOT_SELECTED. MIXED can only be set through a constructor
     * that takes a SelectionState.
     */
    public DefaultCheckBoxNode(Object userObject, boolean selected) {
        this(userObject, true, selected ? SelectionState.SELECTED : SelectionState.NOT_SELECTED);
    }

    public DefaultCheckBoxNode(Object userObject, SelectionState state) {
        this(userObject, true, state);
    }

    public DefaultCheckBoxNode(Object userObject, boolean allowsChildren, SelectionState state) {
        super(userObject, allowsChildren);
        if (state == null) {
            throw new IllegalArgumentException("'state' cannot be null");
        }
        fState = state;
    }

    public SelectionState getSelectionState() {
        return fState;
    }

    /**
     * The tree's editor and parent updates call this, so a null here would fail there with an
     * exception.
     */
    public void setSelectionState(SelectionState state) {
        if (state == null) {
            throw new IllegalArgumentException("'state' cannot be null");
        }
        fState = state;
    }

}
