// Stands in for the host's check-box tree node (com.mathworks.mwswing.checkboxtree; copies sit in
// 005_mathworks/008_mathworks, which are not built here).
package com.mathworks.mwswing.checkboxtree;

import javax.swing.tree.DefaultMutableTreeNode;

public class DefaultCheckBoxNode extends DefaultMutableTreeNode implements Selectable {

    private SelectionState fState = SelectionState.NOT_SELECTED;

    public DefaultCheckBoxNode(Object userObject) {
        super(userObject);
    }

    public SelectionState getSelectionState() {
        return fState;
    }

    public void setSelectionState(SelectionState state) {
        fState = state;
    }
}
