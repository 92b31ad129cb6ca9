/*
 * The three check box states. The private constructor allows no other instances, so the tree
 * compares states with ==. toString gives a readable label.
 */
package com.mathworks.mwswing.checkboxtree;

public class SelectionState {
    public static final SelectionState SELECTED = new SelectionState("selected");
    public static final SelectionState NOT_SELECTED = new SelectionState("not selected");
    public static final SelectionState MIXED = new SelectionState("mixed");
    private final String fToString;

    public String toString() {
        return fToString;
    }

    private SelectionState(String toString) {
        fToString = toString;
    }

}
