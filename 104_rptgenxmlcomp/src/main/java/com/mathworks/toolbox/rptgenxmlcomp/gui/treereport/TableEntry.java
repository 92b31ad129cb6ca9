/*
 * Holds one row of a parameter table: a name and the left and right parameters it pairs, fixed at
 * construction. The constructor doesn't check its arguments, so any of the three may be null.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

public class TableEntry {

    private final String fName;
    private final LightweightParameter fLeftParam;
    private final LightweightParameter fRightParam;

    public TableEntry(String name, LightweightParameter left, LightweightParameter right) {
        fName = name;
        fLeftParam = left;
        fRightParam = right;
    }

    public String getName() {
        return fName;
    }

    public LightweightParameter getLeftParameter() {
        return fLeftParam;
    }

    public LightweightParameter getRightParameter() {
        return fRightParam;
    }
}
