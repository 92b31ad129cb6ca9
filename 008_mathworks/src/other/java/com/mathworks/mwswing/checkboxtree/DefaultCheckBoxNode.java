/*
 * A mutable tree node that stores its own SelectionState, so a CheckBoxTree can read and set its
 * check-box state. Every constructor funnels into the full one.
 */
package com.mathworks.mwswing.checkboxtree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A specialization of {@link DefaultMutableTreeNode} to be used in a {@link CheckBoxTree}.
 */
public class DefaultCheckBoxNode extends DefaultMutableTreeNode implements Selectable {
    private SelectionState fState;

    public DefaultCheckBoxNode() {
        this(null);
    }

    public DefaultCheckBoxNode(Object userObject) {
        // New nodes start as NOT_SELECTED.
        this(userObject, SelectionState.NOT_SELECTED);
    }
    
    public DefaultCheckBoxNode(Object userObject, boolean selected) {
        // Maps true to SELECTED and false to NOT_SELECTED, so this constructor can never produce
        // MIXED. The node allows children.
        this(userObject, true, selected ? SelectionState.SELECTED : SelectionState.NOT_SELECTED);
    }
    
    public DefaultCheckBoxNode(Object userObject, SelectionState state) {
        this(userObject, true, state);
    }

    public DefaultCheckBoxNode(Object userObject, boolean allowsChildren, SelectionState state) {
        super(userObject, allowsChildren);
        // Both this constructor and the setter reject null, so getSelectionState never returns
        // null.
        if (state == null) throw new IllegalArgumentException("'state' cannot be null"); 
        fState = state;
    }

    /**
     * {@inheritDoc}
     */
    public SelectionState getSelectionState() {
        return fState;
    }

    /**
     * {@inheritDoc}
     */
    public void setSelectionState(SelectionState status) {
        if (status == null) throw new IllegalArgumentException("'state' cannot be null"); 
        fState = status;
    }
}
