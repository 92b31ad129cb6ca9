package com.mathworks.toolbox.simulink.mdlrefsignallog;

import com.mathworks.mwt.MWTable;

/**
 * MWTable that handles MWCheckbox rendering.
 */
class SignalTable extends MWTable {

    public SignalTable() {
        super();
    }

    /**
     * Only part 1 counts as content; every other part gives false.
     */
    public boolean isContent(int leadCol, int leadRow) {
        // Part 1 is the cell content
        return (1 == findPart(leadCol, leadRow)) ? true : false;
    }
}
