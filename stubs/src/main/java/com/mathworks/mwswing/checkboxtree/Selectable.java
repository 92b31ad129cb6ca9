// Stands in for the host's check-box tree item (com.mathworks.mwswing.checkboxtree; a copy sits in
// 005_mathworks, which is not built here).
package com.mathworks.mwswing.checkboxtree;

public interface Selectable {

    SelectionState getSelectionState();

    void setSelectionState(SelectionState state);
}
