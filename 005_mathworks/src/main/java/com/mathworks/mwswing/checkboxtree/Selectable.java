/*
 * Lets a tree node carry a check box selection state.
 */
package com.mathworks.mwswing.checkboxtree;

public interface Selectable {

    SelectionState getSelectionState();

    void setSelectionState(SelectionState state);

}
