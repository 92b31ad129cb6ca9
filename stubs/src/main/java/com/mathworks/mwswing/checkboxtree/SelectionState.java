// Stands in for the host's check-box tree state (com.mathworks.mwswing.checkboxtree; copies sit in
// 005_mathworks/008_mathworks, which are not built here).
package com.mathworks.mwswing.checkboxtree;

public enum SelectionState {
    SELECTED, NOT_SELECTED
}
